/*
 * Handles the three outcomes of a network load for a Container. A begin call reports that a
 * NETWORK refresh has started. A loaded resource is applied under the container's lock: a new
 * resource rebuilds the evaluators and replaces the stored one, and non-empty supplementals
 * replace the stored ones. The refresh time and fingerprint are then updated, the record is saved
 * to disk unless the container is in preview, and the next load is scheduled. A failure schedules
 * a sooner reload and reports a mapped failure type.
 */
package com.google.tagmanager;

import com.google.analytics.containertag.proto.Serving.Resource;
import com.google.analytics.containertag.proto.Serving.SupplementedResource;

class q
  implements LoadCallback<SupplementedResource>
{
  /**
   * b is the container that every callback reads and updates; the value from a.a() is what gets
   * stored as mLastRefreshTime.
   */
  final Container b;
  final m a;
  
  q(Container container1, m clock1)
  {
    this.b = container1;
    this.a = clock1;
  }
  
  @Override
  public void a()
  {
    this.b.callRefreshBegin(Container.RefreshType.NETWORK);
  }
  
  @Override
  public void a(SupplementedResource loadedResource)
  {
    // Synchronizing on the container makes the reads and writes of mLastLoadedSupplementedResource
    // and mLastRefreshTime one step for any other code that locks the same object.
    synchronized (this.b)
    {
      Resource r = loadedResource.resource;
      if (r != null)
      {
        this.b.initEvaluators(r);
        
        this.b.mLastLoadedSupplementedResource.resource = r;
      }
      else if (this.b.mLastLoadedSupplementedResource.resource == null)
      {
        // A response without a resource is accepted only if an earlier resource is stored.
        // Otherwise it takes the SERVER_ERROR failure path, which runs while the lock is still
        // held and returns before callRefreshSuccess.
        a(LoadCallback.Failure.SERVER_ERROR);
        return;
      }
      // An empty supplemental array keeps the previously stored supplementals.
      if (loadedResource.supplemental.length > 0)
      {
        this.b.setSupplementals(loadedResource.supplemental);
        this.b.mLastLoadedSupplementedResource.supplemental = loadedResource.supplemental;
      }
      this.b.mLastRefreshTime = this.a.a();
      this.b.mLastLoadedSupplementedResource.fingerprint = loadedResource.fingerprint;
      // An empty fingerprint falls back to the stored resource's version. That is the resource
      // just loaded, or the earlier one when the response carried none.
      if (this.b.mLastLoadedSupplementedResource.fingerprint.length() == 0) {
        this.b.mLastLoadedSupplementedResource.fingerprint = this.b.mLastLoadedSupplementedResource.resource.version;
      }
      aE.e("setting refresh time to current time: " + this.b.mLastRefreshTime);
      if (!this.b.isContainerPreview()) {
        this.b.saveResourceToDisk(this.b.mLastLoadedSupplementedResource);
      }
      // 43200000 ms is 12 hours until the next load after a success.
      this.b.loadAfterDelay(43200000L);
    }
    // This sits outside the synchronized block, so success listeners run without the container's
    // lock held.
    this.b.callRefreshSuccess(Container.RefreshType.NETWORK);
  }
  
  @Override
  public void a(LoadCallback.Failure failure)
  {
    // 3600000 ms is 1 hour, so a failed load is retried sooner than the 12 hours used after a
    // success.
    this.b.loadAfterDelay(3600000L);
    this.b.callRefreshFailure(Container.RefreshType.NETWORK, b(failure));
  }
  
  /**
   * Any failure value without its own case, including one added to the enum later, maps to
   * UNKNOWN_ERROR.
   */
  private Container.RefreshFailure b(LoadCallback.Failure failure)
  {
    Container.RefreshFailure refreshFailure;
    switch (failure)
    {
    case NOT_AVAILABLE: 
      refreshFailure = Container.RefreshFailure.NO_NETWORK;
      break;
    case IO_ERROR: 
      refreshFailure = Container.RefreshFailure.NETWORK_ERROR;
      break;
    case SERVER_ERROR: 
      refreshFailure = Container.RefreshFailure.SERVER_ERROR;
      break;
    
    default: 
      refreshFailure = Container.RefreshFailure.UNKNOWN_ERROR;
    }
    return refreshFailure;
  }
}

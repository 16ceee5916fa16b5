/*
 * A TimerTask whose run passes the opener's current mContainer to its callNotifiers method.
 */
package com.google.tagmanager;

import java.util.TimerTask;

class y
  extends TimerTask
{
  final ContainerOpener a;
  
  y(ContainerOpener containerOpener1)
  {
	super();
    this.a = containerOpener1;
  }
  
  @Override
  public void run()
  {
    aE.c("Timer expired.");
    this.a.callNotifiers(this.a.mContainer);
  }
}

/*
 * Retrofit callback that posts only non-null response bodies and drops null ones silently.
 * Failures go through the logging ErrorHandler2.postRetrofitError.
 */
package com.landavex.heehaw.helpers;

import com.landavex.heehaw.bus.BusProvider;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NullSafeEventBusCallback<T> implements Callback<T> 
{
	@Override
	public void success(T object, Response response) 
	{
		if(object != null)
		{
			BusProvider.getBus().post(object);
		}
	}

	@Override
	public void failure(RetrofitError error) 
	{
		ErrorHandler2.postRetrofitError(error);
	}
}

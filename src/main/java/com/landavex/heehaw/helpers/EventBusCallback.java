/*
 * Retrofit callback that posts every successful response object, null included, on the shared bus
 * and sends failures to ErrorHandler2.postRetrofitErrorEvent.
 */
package com.landavex.heehaw.helpers;

import com.landavex.heehaw.bus.BusProvider;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventBusCallback<T> implements Callback<T> 
{
	@Override
	public void success(T object, Response response) 
	{
		BusProvider.getBus().post(object);
	}

	@Override
	public void failure(RetrofitError error) 
	{
		ErrorHandler2.postRetrofitErrorEvent(error);
	}
}

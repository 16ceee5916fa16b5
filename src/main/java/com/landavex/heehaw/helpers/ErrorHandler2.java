/*
 * Turns failed Retrofit calls into either error dialogs or bus events. The show methods pick a
 * message from the HTTP status, the exception's cause or the first entry of the server's error
 * list, and hand it to DialogManager, sometimes through a runnable passed to runOnUiThread. A 401
 * instead clears the session and restarts at the splash screen. The post methods parse the body
 * into a BaseModel with Gson, falling back to the raw body text, and post the event on the shared
 * bus. All members are static, so no state is kept between calls.
 */
package com.landavex.heehaw.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.SignUpInActivity;
import com.landavex.heehaw.activities.SplashActivity;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.bus.SimpleErrorEvent;
import com.landavex.heehaw.storage.PurchaseErrorStore;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.model.BaseModel;
import com.landavex.hmp.release.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.SSLHandshakeException;

import retrofit.RetrofitError;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class ErrorHandler2 
{
	private static final String TAG = ErrorHandler2.class.getSimpleName();

	public static void showErrorEvent(Activity activity, ErrorEvent error)
	{
		// A null event, or one with neither error set, gets the generic server message; a Retrofit
		// error wins when both are present.
		if (error == null)
		{
			showMessage(activity, activity.getString(R.string.error_generic_server));
		}
		else if (error.getRetrofitError() != null)
		{
			showRetrofitError(activity, error.getRetrofitError());
		}
		else if (error.getApiError() != null)
		{
			showApiErrorModel(activity, error.getApiError());
		}
		else
		{
			showMessage(activity, activity.getString(R.string.error_generic_server));
		}
	}

	public static void showMessage(Activity activity, String errorMessage)
	{
		DialogManager.showErrorDialog(activity, activity.getString(R.string.oops),
				errorMessage);
	}

	/**
	 * Only the first entry of the error list is read, and a null model or empty list shows
	 * nothing. error_auth_failed is the fallback for unlisted codes and for a 102 that matches
	 * none of its checks.
	 */
	public static void showApiErrorModel(Activity activity, BaseModel baseModel, Boolean cancellable)
	{
		Log.d(TAG, "on ProcessAPIError with base model " + baseModel);
		if(baseModel != null && baseModel.getErrors() != null && baseModel.getErrors().size() > 0)
		{
			BaseModel.APIError apiError = baseModel.getErrors().get(0);
			int resourceId = R.string.error_auth_failed;
			String customMessage = null;

			switch(apiError.getCode())
			{
			case 80001:
				resourceId = R.string.error_auth_failed;
				break;
			case 80002:
				resourceId = R.string.error_auth_failed;
				break;
			case 80003:
				resourceId = R.string.error_account_not_active;
				break;
			case 80004:
				resourceId = R.string.error_account_blocked;
				break;
			case 80005:
				resourceId = R.string.error_auth_token_invalid;
				break;
			case 80006:
				resourceId = R.string.error_username_exists;
				break;
			case 80007:
				resourceId = R.string.error_email_exists;
				break;
			case 80008:
				resourceId = R.string.error_passwords_dont_match;
				break;
			case 102:
				// Code 102 is split by the error's resource and field text, tested in this order.
				if("Invalid Code".equalsIgnoreCase(apiError.getResource()))
				{
					resourceId = R.string.wrong_validation_code;
				}
				else if("InvalidPhoneNumber".equalsIgnoreCase(apiError.getField()))
				{
					resourceId = R.string.error_number_not_valid;
				}
				else if("InvalidPhoneNumber".equalsIgnoreCase(apiError.getResource()))
				{
					// Only this branch uses the server's top-level message; if that message is
					// null, the null check below still shows the error_auth_failed text.
					customMessage = baseModel.getMessage();
					resourceId = R.string.error_auth_failed;
				}
				break;
			case 103:
				// Any other field, null included, is reported as a duplicate email.
				if ("username".equalsIgnoreCase(apiError.getField())){
					resourceId = R.string.error_username_exists;
				}
				else{
					resourceId = R.string.error_email_exists;
				}
				break;
			default:
				resourceId = R.string.error_auth_failed;
			}

			if(null == customMessage)
			{
				customMessage = activity.getString(resourceId);
			}

			DialogManager.showErrorDialogNullable(activity,activity.getString(R.string.oops),customMessage, cancellable);
		}
	}

	public static void showApiErrorModel(Activity activity, BaseModel errorModel)
	{
		showApiErrorModel(activity, errorModel, true);
	}

	public static void showRetrofitError(Activity activity, RetrofitError retrofitError)
	{
		showRetrofitErrorWithFlag(activity, retrofitError, true);
	}

	/**
	 * Network failures are told apart by their cause, HTTP failures by status code. The
	 * cancellable flag reaches only the dialog built from the response body. A null error, or a
	 * non-network error without a response, shows nothing.
	 */
	public static void showRetrofitErrorWithFlag(Activity activity,
                                                 RetrofitError retrofitError, boolean cancellable)
	{
		if(null != retrofitError)
		{
			if(retrofitError.isNetworkError())
			{
				// Timeouts and SSL handshake failures are shown as a server error, anything else as no internet
				if(retrofitError.getCause() != null
						&& (retrofitError.getCause() instanceof SocketTimeoutException
                        || retrofitError.getCause() instanceof SSLHandshakeException))
				{
					activity.runOnUiThread(new NetworkErrorRunnable(activity));
				}
				else
				{
					DialogManager.showErrorDialog(activity, activity.getString(R.string.no_internet),
						activity.getString(R.string.please_check_internet_connection_try_again));
				}
			}
			else
			{
				if(null != retrofitError.getResponse())
				{
					switch(retrofitError.getResponse().getStatus())
					{
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
					case HttpURLConnection.HTTP_NOT_FOUND:
					case HttpURLConnection.HTTP_BAD_GATEWAY:
						activity.runOnUiThread(new ServerErrorRunnable(activity));
						return;
					case HttpURLConnection.HTTP_UNAUTHORIZED:
						//Logout and restart
						logoutAndRestart(activity);
						return;
					// 402 opens the sign-up/sign-in screen with action 3 and finishes this
					// activity, but breaks rather than returns, so the body below is still parsed
					// and its message can be shown as well.
					case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
						Intent intent = new Intent(activity,SignUpInActivity.class );
						intent.putExtra("signActionKey", 3);
						activity.startActivity(intent);
						activity.finish();
						break;
					default:
						break;
					}

					// Statuses not handled above land here; an unparseable body gives a null model
					// and no dialog.
					BaseModel baseModel = parseErrorModel(retrofitError);
					if(null != baseModel)
					{
						// The server message is the default, replaced by a local string when the
						// first error names the call_forwarding_number field or the Invalid Code
						// resource.
						String customMessage = baseModel.getMessage();
						List<BaseModel.APIError> errorList = baseModel.getErrors();
						if(null != errorList && !errorList.isEmpty())
						{
							BaseModel.APIError apiError = errorList.get(0);
							if("call_forwarding_number".equalsIgnoreCase(apiError.getField()))
							{
								customMessage = activity.getString(R.string.error_number_not_valid);
							}
							else if("Invalid Code".equalsIgnoreCase(apiError.getResource()))
							{
								customMessage = activity.getString(R.string.wrong_validation_code);
							}
						}

						if (null != activity) {
							activity.runOnUiThread(new MessageDialogRunnable(activity, customMessage, cancellable));
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the stored push token, or an empty string, to unregister the device, then removes the
	 * session keys, including keyPreferencesUser written by PreferencesManager.saveUser, so
	 * loadUser returns null afterwards. commit writes synchronously before the data store is
	 * cleared and the splash screen replaces this activity.
	 */
	private static void logoutAndRestart(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String pushToken = preferences.getString("prefsPushToken", "");
		ApiClient.getInstance(activity).unregisterPushDevice2(pushToken);
		PurchaseErrorStore.getInstance(activity).clearErrors();

		SharedPreferences.Editor edit = preferences.edit();
		edit.remove("username");
		edit.remove("authToken");
		edit.remove("capabilityToken");
		edit.remove("isChatActivated");
		edit.remove("silentActivated");
		edit.remove("vibrateActivated");
		edit.remove("pinActivated");
		edit.remove("keyPreferencesUser");
		edit.commit();
		HeeHaw.getDataStore().clear();

		activity.startActivity(new Intent(activity, SplashActivity.class));
		activity.finish();
	}

	/**
	 * Requires a non-null response, which showRetrofitErrorWithFlag checks first. The bytes are
	 * decoded with the platform default charset; a missing body or malformed JSON returns null.
	 */
	public static BaseModel parseErrorModel(RetrofitError retrofitError)
	{
		BaseModel errorModel = null;

		TypedInput typedInput = retrofitError.getResponse().getBody();
		if(null != typedInput)
		{
			byte[] byteArrayContent = ((TypedByteArray) typedInput).getBytes();

			//TODO: implement charset
			String charSet = MimeUtil.parseCharset(typedInput.mimeType());
			Gson gson = new Gson();

			try
			{

				errorModel = gson.fromJson(new String(byteArrayContent), BaseModel.class);
			}
			catch (JsonSyntaxException exception)
			{
			    com.a.a.a_2.a(exception);
			}
			catch (IllegalStateException ilex)
			{
				com.a.a.a_2.a(ilex);
			}
		}

		return errorModel;
	}

	/**
	 * Invalid JSON takes the fallback path, where the raw body becomes the model's message. An
	 * empty body makes Gson return null without throwing, so the event then carries a null API
	 * error. The body is read again for the log line.
	 */
	public static void postRetrofitError(RetrofitError retrofitError)
	{
		final ErrorEvent errorEvent = new ErrorEvent( retrofitError );
		BaseModel apiError;
		try
		{
			String json = readErrorBody(retrofitError);
			apiError = new Gson().fromJson(json, BaseModel.class);
		}
		catch(Exception ex)
		{
			apiError = new BaseModel();
			apiError.setMessage(readErrorBody(retrofitError));
		}
		errorEvent.setApiError(apiError);
		Log.e( TAG, "triggerError() from Retrofit: " + retrofitError + " JSON response = " + readErrorBody(retrofitError) );
		BusProvider.getBus().post(errorEvent);
	}

	/**
	 * The \A delimiter makes Scanner return the whole stream as one token, e.g. {"message":"x"}
	 * comes back unchanged. A null error, response or body, an empty stream or an IOException
	 * gives an empty string, never null.
	 */
	public final static String readErrorBody(final RetrofitError error)
	{
		String responseBody = "";

		try
		{
			if (error != null && error.getResponse() != null && error.getResponse().getBody() != null)
			{
				Scanner scanner = new Scanner(error.getResponse().getBody().in()).useDelimiter("\\A");
				responseBody = scanner.hasNext() ? scanner.next() : "";
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return responseBody;
	}

	/**
	 * Wraps the error in a SimpleErrorEvent together with the parsed error body,
	 * or the raw body as message when it cannot be parsed, and posts it on the bus.
	 *
	 * @param retrofitError the retrofit error that will be wrapped in the event
	 */
	public static void postRetrofitErrorEvent(RetrofitError retrofitError)
	{
		// Differs from postRetrofitError only in the event class and the missing log line; an
		// empty body likewise yields a null API error.
		final SimpleErrorEvent errorEvent = new SimpleErrorEvent(retrofitError);
		BaseModel apiError;
		try
		{
			apiError = new Gson().fromJson(readErrorBody(retrofitError), BaseModel.class);
		}
		catch(Exception ex)
		{
			apiError = new BaseModel();
			apiError.setMessage(readErrorBody(retrofitError));
		}
		errorEvent.setApiError(apiError);
		BusProvider.getBus().post(errorEvent);
	}
}

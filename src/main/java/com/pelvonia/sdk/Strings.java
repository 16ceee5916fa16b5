/*
 * Holds the English text of the SDK's log and exception messages as compile-time constants grouped
 * in nested classes. Some are fragments meant to be joined. The manifest messages are whole
 * indented blocks whose leading dot-and-tab prefixes keep multi-line log output aligned.
 */
package com.pelvonia.sdk;

class Strings {

	class Errors {

		/**
		 * Joined with a field name and noEmpty, these give for example "The " + "appId" + "
		 * shouldn't be empty" = "The appId shouldn't be empty".
		 */
		static final String the = "The ";
		final static String appId = "appId";
		final static String appSecret = "appSecret";
		final static String gcmSenderId = "gcmSenderId";
		final static String noEmpty = " shouldn't be empty";
		final static String noInternetConnection = "No internet connection";
		/**
		 * Heading line that reads naturally when followed by one or more of the manifest blocks
		 * below, each of which ends with a newline.
		 */
		static final String listOfErrors = ".\tPlease review your Manifest, there are some errors: \n";

		static final String noServiceDeclared = //
		".\t\tNo found any Service declare in your manifest.\n"//
				+ " .\t\tYou have two options: \n" //
				+ " .\t\t\t1. Implements PushSDK's service likes GCMPushIntentService\n"//
				+ " .\t\t\t2. Or create a custom IntentService extended GCMPushIntentService\n.\n";

		static final String noReceiverGCMDeclared = //
		".\t\tNo found any BroadCastReceiver declare in your manifest.\n"//
				+ " .\t\tYou have two options: \n" //
				+ " .\t\t\t1. Implements PushSDK's broadcastReceiver likes GcmBroadcastReceiver\n"//
				+ ".\t\t\t2. Or create a custom BroadCastReceiver extended GcmBroadcastReceiver\n.\n";
		static final String noReceiverNetworkDeclared = //
		".\t\tNo found any Receiver likes NetworkChangeReceiver declare in your manifest.\n"//
				+ ".\n" //
				+ " ";
		static final String noMessageServiceDeclared = //
		".\t\tNo found message service declare in your manifest.\n"//
				+ " .\t\t\t1. Implements PushSDK's service likes MessageService\n";

		static final String unauthorizedRegisterInPlatform = //
		"Please verify that the AppId and secret correspond with the same app in pushPlatform ";

		static final String noRequestInMainThread = //
		".\n\t\t" + "Please create a background thread to execute this function" + "\n" + ".\n";

		/**
		 * Each permission block states the requirement and then shows the exact uses-permission
		 * element to paste into the manifest.
		 */
		static final String noPermissionInternet = //
		".\t\t" + "The INTERNET permission is mandatory" + "\n" + "    .\t\t\t"
				+ "<uses-permission android:name=\"android.permission.INTERNET\" />" + "\n.\n";

		static final String noPermissionWakeLock = //
		".\t\t" + "The WAKE_LOCK permission is mandatory" + "\n" + "     .\t\t\t"
				+ "<uses-permission android:name=\"android.permission.WAKE_LOCK\" />" + "\n.\n";

		static final String noPermissionWifiState = //
		".\t\t" + "The ACCESS_WIFI_STATE permission is mandatory" + "\n" + "    .\t\t\t"
				+ "<uses-permission android:name=\"android.permission.ACCESS_WIFI_STATE\" />" + "\n.\n";

		static final String noPermissionNetworkState = //
		".\t\t" + "The ACCESS_NETWORK_STATE permission is mandatory" + "\n" + "    .\t\t\t"
				+ "<uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />" + "\n.\n";

		static final String noPermissionCoarseLocation = //
		".\t\t" + "The COARSE_LOCATION is mandatory" + "\n" + "   .\t\t\t"
				+ " <uses-permission android:name=\"android.permission.ACCESS_COARSE_LOCATION\" />" + "\n.\n";

		static final String noPermissionFineLocation = //
		".\t\t" + "The FINE_LOCATION is mandatory" + "\n" + "   .\t\t\t"
				+ " <uses-permission android:name=\"android.permission.ACCESS_FINE_LOCATION\" />" + "\n.\n";

		/**
		 * Same text that Table logs inline before throwing when the content provider cannot be
		 * found.
		 */
		static final String providerNoDeclaredInManifest = //
		".\t\t" + "The provider should be declared in manifest according developer guide" + "\n"
				+ ".\t\t ( android:name=\"com.pelvonia.sdk.PushContentProvider\")" + "\n.\n";

		/**
		 * Messages for exceptions about files, contacts and registration; the 18 MB figure is
		 * literal text and is not computed from any value.
		 */
		class Exceptions {

			static final String invalidFile = "Invalid file";
			static final String maxFile = "File too large, MAX 18 MB";
			static final String noRegister = "No register in chat platform and .... ";
			static final String fileErrorContact = "Couldn't create a contact message";
		}

		/**
		 * Texts describing failures reported by the server or by Google Cloud Messaging.
		 */
		class Response {

			static final String GCMserviceUnavailable = "Google cloud message service unavailable";
			static final String serviceUnavailable = "Service unavailable";
			static final String internalServerError = "Internal server error";
		}

	}

}

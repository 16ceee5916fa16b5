/*
 * Samples call statistics once a second on a background AsyncTask while recording, groups every
 * ten samples into a Metric, and posts each Metric as JSON to the event gateway with the device's
 * capability token in a header. One shared instance comes from getInstance. startRecording stores
 * the call state through init and sets started, which the sampling loop polls. stopRecording
 * clears started, cancels the loop, sends any leftover samples if enabled, and cleanup resets the
 * fields. A send failure or any status other than 200 calls stopRecording from the push task.
 */
package com.twilio.client.impl;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.twilio.client.Device;
import com.twilio.client.impl.logging.Logger;
import com.twilio.client.impl.net.HttpHelper;
import com.twilio.client.impl.session.NativeWorkerThread;
import com.twilio.client.impl.useragent.Call;
import com.twilio.client.impl.useragent.Metric;
import com.twilio.client.impl.useragent.StatsExtended;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;

@SuppressLint("NewApi")
public class MetricsPublisher {

	static final Logger logger = Logger.getLogger(MetricsPublisher.class);

	/**
	 * Created lazily on the first getInstance call and shared from then on.
	 */
	private static MetricsPublisher instance = null;

	/**
	 * Sampling task, replaced on each start and cancelled and nulled in cleanup.
	 */
	private AsyncTask<Void, Void, Void> statsRecorder;

	/**
	 * Holds only the latest push task, so cleanup can cancel just that one, not earlier pushes.
	 */
	private AsyncTask<Void, Void, Void> pushMetrics;

	private static final int TEN_SECOND = 10;

	private static final int ONE_SECOND = 1000;

	/**
	 * Checked in startRecording and stopRecording; while false, stopRecording still stops but
	 * sends no remaining samples.
	 */
	private boolean enabled = true;
	Device device;
	Call call;

	boolean isIncoming;

	static final String TAG = MetricsPublisher.class.getSimpleName();

	private static final String TWILIO_PROD_SDKI_EVENTGW = "https://eventgw.twilio.com/v1/ClientQualityStats";

	/**
	 * Volatile because it is cleared on the caller's or a push task's thread and read by the
	 * sampling loop on another.
	 */
	volatile boolean started = false;

	/**
	 * Synchronized because the sampler adds to it while stopRecording copies and clears it from
	 * other threads.
	 */
	List<StatsExtended> statsList = Collections.synchronizedList(new ArrayList<StatsExtended>());

	/**
	 * Start of recording in seconds since the epoch, -1 while idle.
	 */
	long startTime = -1;
	/**
	 * Samples in the current batch, reset to 0 after each ten-sample push.
	 */
	int seconds = 0;
	String callSid;
	String media_server_addr;

	public static MetricsPublisher getInstance() {
		if(instance == null) {
			instance = new MetricsPublisher();
		}
		return instance;
	}

	public boolean isRecording() {
		return started;
	}

	/**
	 * Returns without effect if already started, disabled, or call is null; the other arguments
	 * are stored as given.
	 */
	public void startRecording(final Call call,
							   final Device device,
							   final String callSid,
							   final boolean isIncoming,
							   final String media_server_addr) {
		if (started) {
			logger.d("Already publishing stats");
			return;
		}

		if (!enabled) {
			logger.d("Twilio Metrics publisher has been disabled.");
			return;
		}

		if (call == null) {
			logger.e("Call is null");
			return;
		}

		logger.v("Starting metrics publishing");
		// init must set started before the task runs, or the loop condition is false at once and
		// no sample is taken.
		MetricsPublisher.this.init(call, device, callSid, isIncoming, media_server_addr);

		statsRecorder = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				Log.d(TAG, "Start recording");
				// The worker lives for the whole loop and is destroyed in finally, whatever way
				// the loop ends.
				NativeWorkerThread myWorker = null;
				try {
					myWorker = new NativeWorkerThread();
					while (MetricsPublisher.this.started) {
						// cancel(true) also interrupts the sleep, which ends the loop through the
						// InterruptedException branch.
						if (isCancelled()) {
							logger.d("Stats recording thread has been cancelled.");
							return null;
						}
						StatsExtended mStats = new StatsExtended(MetricsPublisher.this.call.getStats());
						statsList.add(mStats);
						seconds++;
						// Every tenth sample, the accumulated samples are copied into one Metric
						// and the list is emptied for the next batch.
						if (seconds == TEN_SECOND) {
							// Example: the tenth sample makes seconds 10, those ten samples are
							// copied into one Metric, the list is emptied and seconds goes back to
							// 0.
							Metric metrics = new Metric(new ArrayList<StatsExtended>(statsList), MetricsPublisher.this.device,
									MetricsPublisher.this.callSid, MetricsPublisher.this.isIncoming, startTime,
									MetricsPublisher.this.media_server_addr);
							statsList.clear();
							MetricsPublisher.this.push(metrics);
							seconds = 0;
						}
						Thread.sleep(ONE_SECOND);
					}
				} catch (InterruptedException ie) {
					logger.d(ie.toString());
				} catch (Exception e) {
					logger.e(e.toString());
				} finally {
					if (myWorker != null) {
						myWorker.destroy();
					}
				}
				return null;
			}

		};

		// On API 11 and later, execute would run tasks one at a time, so this endless loop would
		// block every push task; the thread pool lets them run side by side.
		if (Build.VERSION.SDK_INT >= 11) {
			statsRecorder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			statsRecorder.execute();
		}

	}

	/**
	 * Synchronized because push tasks may call this at the same time as the caller.
	 */
	public synchronized void stopRecording() {
		if (!started) {
			logger.d("Already stopped publishing");
			return;
		}

		if (!enabled) {
			logger.d("Twilio Metrics Publisher is not enabled.");
		}

		logger.d("Stopped publishing");
		// Cleared first so the loop exits and later calls from failing pushes return early.
		started = false;
		statsRecorder.cancel(true);

		// Some metrics might have been gathered since the last push call
		if(enabled && statsList.size() > 0) {
			Metric metrics = new Metric(new ArrayList<StatsExtended>(statsList), device, callSid, isIncoming, startTime, media_server_addr);
			push(metrics);
			// Dropping the reference keeps cleanup from cancelling this final push.
			pushMetrics = null;
		}
		cleanup();
	}

	/**
	 * Enable/disable metrics publishing.
	 * By default this is {@code true}
	 */
	public void setMetrics(boolean enabled) {
		// Checked only when recording starts and at the final flush, so a loop already running
		// keeps pushing batches.
		this.enabled = enabled;
	}


	/**
	 * Whether SDK is enabled to send metrics
	 * Metrics publishing might have been disabled when calling setMetrics(boolean)
	 * @return true if SDK is enabled to send metrics to Twilio.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	private void init(Call call, Device device, String callSid, boolean isIncoming, String media_server_addr) {
		logger.v("Initializing Metrics Publisher");
		started = true;
		this.call = call;
		this.device = device;
		this.isIncoming = isIncoming;
		// Integer division truncates milliseconds, e.g. 5999 ms becomes 5 s.
		startTime = System.currentTimeMillis() / 1000;
		this.callSid = callSid;
		this.media_server_addr = media_server_addr;
	}

	/**
	 * Resets every field to its initial value except enabled, which is kept.
	 */
	private void cleanup() {
		started = false;
		call = null;
		device = null;
		statsList.clear();
		startTime = -1;
		isIncoming = false;
		seconds = 0;
		callSid = null;
		media_server_addr = null;
		statsRecorder.cancel(true);
		statsRecorder = null;
		if (pushMetrics != null) {
			pushMetrics.cancel(true);
			pushMetrics = null;
		}
	}

	/**
	 * Called from the sampling thread for full batches and from stopRecording for the leftover
	 * samples.
	 */
	final void push(final Metric metric) {
		logger.d("Pushing metrics");
		logger.d(metric.toJson().toString());
		// Captured now because cleanup may null the device field before the task runs.
		final Device pushDevice = device;
		pushMetrics = new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... params) {
				// device is null if recording had already ended, and its token is needed for the
				// header, so nothing is sent then.
				if (pushDevice == null || isCancelled()) {
					return null;
				}

				// API 9 and later send through HttpURLConnection; older levels use the Apache
				// client from HttpHelper.
				if (Build.VERSION.SDK_INT >= 9) {
					HttpURLConnection urlConnection = null;
					try {
						URL url = new URL(TWILIO_PROD_SDKI_EVENTGW);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setDoOutput(true);
						urlConnection.setDoInput(true);
						urlConnection.setRequestProperty("Content-Type", "application/json");
						urlConnection.setRequestProperty("Accept", "application/json");
						// The capability token of the device is the only credential sent with the
						// metrics.
						urlConnection.setRequestProperty("X-Twilio-Token", pushDevice.getCapabilityToken());
						urlConnection.setRequestMethod("POST");

						OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
						writer.write(metric.toJson().toString());
						writer.flush();
						writer.close();

						// Reading the response code completes the request.
						int responseCode = urlConnection.getResponseCode();
						String responseMessage = urlConnection.getResponseMessage();
						// Any status other than 200 ends recording for the whole call.
						if (responseCode != HttpStatus.SC_OK) {
							logger.d("Response: " + responseCode + " - " + responseMessage);
							stopRecording();
						} else {
							logger.d("Response: " + responseCode + " - " + responseMessage);
						}
					} catch (Exception e) {
						logger.e(e.toString());
						stopRecording();
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
				} else {
					HttpClient httpClient = HttpHelper.getDefaultHttpClient();
					HttpPost post = new HttpPost(TWILIO_PROD_SDKI_EVENTGW);
					post.addHeader("Content-Type", "application/json");
					post.addHeader("X-Twilio-Token", pushDevice.getCapabilityToken());
					try {
						post.setEntity(new StringEntity(metric.toJson().toString()));
						HttpResponse response = httpClient.execute(post);
						// BasicResponseHandler throws for statuses of 300 and above, so those
						// reach the catch block, which also stops recording.
						String responseText = new BasicResponseHandler().handleResponse(response);
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							logger.d("Response: " + response.getStatusLine().getStatusCode() + " - " + responseText );
							stopRecording();
						} else {
							logger.d("Response: " + response.getStatusLine().getStatusCode() + " - " + responseText );
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						stopRecording();
					}
				}
				return null;
			}
		};
		// Same executor choice as for the sampler, so pushes do not wait behind the endless
		// sampling task.
		if (Build.VERSION.SDK_INT >= 11) {
			pushMetrics.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			pushMetrics.execute();
		}
	}
}

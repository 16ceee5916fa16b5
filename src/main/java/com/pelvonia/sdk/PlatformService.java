/*
 * Runs the SDK's network work on a background queue and reports back on the main thread: metric
 * uploads, push delivery retrieval and app registration. Each path builds a BaseTask for the
 * blocking call and pairs it with a main-looper Handler in a TaskRunnable. That runnable goes into
 * a new RestQueue, and the handler later reads the result stored under the "RESPONSE" key of the
 * message bundle. Retrieved deliveries are parsed from JSON and stored through the content
 * resolver. Each delivery is tracked by URL in the GCM table until its fetch succeeds.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvonia.sdk.Callbacks.PelvoniaAppbuildAsyncCallback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class PlatformService {

    private final String KEY_JSON_NOTIFICATION = "notification";
    /**
     * Both base URLs can be overridden with the "pelvonia.platform.url" system property; the
     * defaults apply only when it is unset, and the metrics value then gets "/api/device_metrics"
     * appended.
     */
    private String environmentUrl = System.getProperty("pelvonia.platform.url", "https://www.pelvonia.com");
    String metricsEndpoint = System.getProperty("pelvonia.platform.url", "https://metrics.pelvonia.com") + "/api/device_metrics";

    RestClient client;
    Preferences preferences;
    private GCMTable gcmTable;

    Context ctx;

    PlatformService(Context ctx) {
        this.ctx = ctx;
        preferences = new Preferences(ctx);
        this.client = new RestClient(ctx);
        gcmTable = new GCMTable(ctx);
    }

    /**
     * Uploads all metrics held by the manager in one POST. Before sending, each moves from PENDING
     * to PROCESSING. A 2xx answer moves them from PROCESSING to SEND and the manager removes them
     * from the database; any other status moves them back to PENDING.
     */
    void sendMetrics(DataCollectorManager dataCollectorManager) {

        final DataCollectorManager manager = dataCollectorManager;

        final Metrics databaseMetricsModel = manager.getDatabaseMetricsModel();
        final ArrayList<Metric> metrics = databaseMetricsModel.getMetrics();

        // Statuses change before the task is queued, so these rows are already PROCESSING while
        // the request is in flight.
        for(Metric metric : metrics) {
            manager.updateStatusMetrics(metric, Metric.MetricStatus.PENDING, Metric.MetricStatus.PROCESSING);
        }

        Handler mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                Serializable data = bundle.getSerializable("RESPONSE");
                if (data instanceof ServerResponse) {
                    // When no HTTP response is attached, the statuses are left as PROCESSING.
                    if(((ServerResponse) data).getHttpResponse() != null) {
                        int statusCode = ((ServerResponse) data).getHttpResponse().getStatusLine().getStatusCode();
                        // Success is any status from 200 up to but not including 300. For example,
                        // 204 counts as sent, while 302 or 500 returns the metrics to PENDING.
                        if (statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
                            for(Metric metric : metrics) {
                                manager.updateStatusMetrics(metric, Metric.MetricStatus.PROCESSING, Metric.MetricStatus.SEND);
                            }
                            manager.removeMetricsFromDatabase();
                        } else {
                            for(Metric metric : metrics) {
                                manager.updateStatusMetrics(metric, Metric.MetricStatus.PROCESSING, Metric.MetricStatus.PENDING);
                            }
                        }
                    }
                }
            }
        };

        BaseTask<TaskResponse> task = new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                ServerResponse serverResponse = new ServerResponse();
                Gson gson = new Gson();
                // The whole metrics model is serialized with Gson as the request body; an
                // IOException from the client propagates out of execute.
                serverResponse.setHttpResponse(client.post(metricsEndpoint, gson.toJson(databaseMetricsModel).toString()));
                return serverResponse;
            }
        };

        TaskRunnable mRunnable = new TaskRunnable<>(task, mHandler);
        new RestQueue().insert(mRunnable);
    }

    /**
     * Example: with app id "A1" and token "T", the request goes to the base URL plus
     * /api/v1/apps/A1/deliveries/T. If no app id is stored, string concatenation puts "null" in
     * the path.
     */
    void getDeliveries(boolean isFromIntent, String gcmToken, InternalDeliveryCallback callback) {
        getDeliveriesWithUrl(isFromIntent, environmentUrl + "/api/v1/apps/" + preferences.getAppId() + "/deliveries/" + gcmToken, callback);
    }

    /**
     * Stores the url that points to a delivery. The url is removed once the delivery has been
     * successfully retrieved; if retrieving fails (connection problem or status different to 200)
     * the url stays in the database.
     */
    private void insertInDatabaseGCM(String url){
        GCMModel model = new GCMModel();
        model.setUrl(url);
        model.setReceivedDate(new Date());
        ctx.getContentResolver().insert(gcmTable.getContentUri(), gcmTable.toContentValues(model));
    }

    /**
     * Deletes every GCM row whose url column equals the given URL.
     */
    final void removeInDatabaseGCM(String url){
        ctx.getContentResolver().delete(gcmTable.getContentUri(), "url=?", new String[]{url});
    }

    /**
     * Fetches one delivery with a GET on the given URL. On a 200 answer the body is parsed and
     * stored, the matching callback runs, and the URL is removed from the GCM table. Any other
     * status, or a read or parse failure, reports a PelvoniaError and keeps the URL.
     */
    void getDeliveriesWithUrl(boolean isFromIntent, final String url, final InternalDeliveryCallback callback) {
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                Serializable data = bundle.getSerializable("RESPONSE");
                if (data instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) data;
                    // A missing HTTP response ends handling without any callback, and a stored URL
                    // stays in the table.
                    if(response.getHttpResponse() == null) {
                        return;
                    }
                    if (response.getHttpResponse().getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        try {
                            String str = EntityUtils.toString(response.getHttpResponse().getEntity());

                            PushDelivery delivery = getPushDelivery(str);
                            // Backend deliveries are stored only when the saving preference is on,
                            // which is off by default; campaign deliveries are always stored.
                            // Storing happens before the callback runs.
                            if (delivery instanceof BackendDelivery) {
                                if (preferences.isSaveBackendDeliveries()) {
                                    insertInDatabase(delivery);
                                }
                                callback.onInternalBackendDelivery((BackendDelivery) delivery);
                            } else {
                                insertInDatabase(delivery);
                                callback.onInternalCampaignDelivery((CampaignDelivery) delivery);
                            }
                            // Removal runs even when isFromIntent was false, and only after
                            // storing and the callback have returned.
                            removeInDatabaseGCM(url);
                        } catch (IOException e) {
                            // This IOException comes from reading the response body and is
                            // reported as a connection error.
                            callback.onInternalError(new PelvoniaError("No internet connection"));
                        } catch (JSONException e) {
                            callback.onInternalError(new PelvoniaError("Internal server error"));
                        }
                    } else {
                        // Any status other than exactly 200, including other 2xx codes, is
                        // reported as a server error.
                        callback.onInternalError(new PelvoniaError("Internal server error"));
                    }
                }

            }
        };

        /*
         * If the delivery is going to be retrieved from intent we store the url
         * each push notification in a database and we removed them in case of getting them properly.
         */
        if(isFromIntent){
            insertInDatabaseGCM(url);
        }

        BaseTask<ServerResponse> task = new BaseTask<ServerResponse>() {
            @Override
            public ServerResponse execute() throws IOException {
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(client.get(url));
                return serverResponse;
            }

        };

        TaskRunnable mRunnable = new TaskRunnable<>(task, mHandler);
        new RestQueue().insert(mRunnable);
    }

    final void insertInDatabase(PushDelivery deliveries) {
        PushDeliveriesContentValuesOps contentValuesOps = new PushDeliveriesContentValuesOps();
        DeliveriesTable deliveriesTable = new DeliveriesTable(ctx);
        ctx.getContentResolver().insert(deliveriesTable.getContentUri(), contentValuesOps.toContentValues(deliveries));
    }

    /**
     * The payload must hold a "notification" object. getJSONObject throws JSONException when that
     * key is missing or is not an object, and the caller reports this as a server error.
     */
    final PushDelivery getPushDelivery(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JSONObject jsonObjectNotification = jsonObject.getJSONObject(KEY_JSON_NOTIFICATION);
        String notificationString = jsonObjectNotification.toString();

        Gson gson = new Gson();
        DeliveryResponse deliveryResponse = gson.fromJson(notificationString, DeliveryResponse.class);

        PushDelivery pushDelivery;
        // A non-empty campaignId gives a CampaignDelivery of type PLATFORM. A null or empty one
        // gives a BackendDelivery of type BACKEND that carries the extras. For example, campaignId
        // "7" gives a campaign delivery, while "" gives a backend one.
        if (!TextUtils.isEmpty(deliveryResponse.getCampaignId())) {
            pushDelivery = new CampaignDelivery();
            pushDelivery.setType(PushDelivery.Type.PLATFORM);
            ((CampaignDelivery) pushDelivery).setCampaignId(deliveryResponse.getCampaignId());
        } else {
            pushDelivery = new BackendDelivery();
            pushDelivery.setType(PushDelivery.Type.BACKEND);
            ((BackendDelivery) pushDelivery).setExtra(deliveryResponse.getExtras());
        }

        pushDelivery.setAlert(deliveryResponse.getAlert());
        pushDelivery.setText(deliveryResponse.getText());
        pushDelivery.setTitle(deliveryResponse.getTitle());
        pushDelivery.setUrl(deliveryResponse.getUrl());
        pushDelivery.setThumbnailUrl(deliveryResponse.getThumbnailUrl());
        // receivedDate is the local parse time, not a value sent by the server.
        pushDelivery.setReceivedDate(new Date());
        return pushDelivery;
    }

    /**
     * Builds the app in the background and reports the result to the callback on the main thread.
     */
    void register(final PelvoniaAppBuilderImplementation pelvoniaAppBuilderImplementation, final PelvoniaAppbuildAsyncCallback callback) {
        // build() runs inside the queued task, and the handler dispatches on the type of the
        // object it returns. An app goes to onPelvoniaAppBuild and a PelvoniaError goes to
        // onError. An IOException goes to onError as a connection error, and any other object
        // produces no callback.
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                Serializable data = bundle.getSerializable("RESPONSE");
                if (data instanceof TaskResponse) {
                    TaskResponse taskResponse = (TaskResponse) data;
                    if (taskResponse.getObject() instanceof PelvoniaApp) {
                        callback.onPelvoniaAppBuild((PelvoniaApp) taskResponse.getObject());
                    } else if (taskResponse.getObject() instanceof PelvoniaError) {
                        callback.onError((PelvoniaError) taskResponse.getObject());
                    } else if (taskResponse.getObject() instanceof IOException) {
                        callback.onError(new PelvoniaError("No internet connection"));
                    }
                }
            }
        };

        BaseTask<TaskResponse> task = new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws PelvoniaError {
                TaskResponse taskResponse = new TaskResponse();
                taskResponse.setObject(pelvoniaAppBuilderImplementation.build());
                return taskResponse;
            }
        };

        TaskRunnable mRunnable = new TaskRunnable<>(task, mHandler);
        new RestQueue().insert(mRunnable);
    }
}

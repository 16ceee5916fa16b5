package com.twilio.client.impl;

/**
 * Holds the shared publisher, which is built when this class is first used.
 */
class MetricsPublisherSingleton$InstanceHolder {

    public static final MetricsPublisher INSTANCE = new MetricsPublisher();

    /**
     * Private, so the holder itself is never instantiated.
     */
    private MetricsPublisherSingleton$InstanceHolder() {
    }
}

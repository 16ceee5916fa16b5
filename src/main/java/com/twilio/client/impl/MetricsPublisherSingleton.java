package com.twilio.client.impl;

/**
 * Factory whose get() always returns the one shared publisher.
 */
public class MetricsPublisherSingleton
        implements MetricsPublisherFactory {

    public static final MetricsPublisherFactory INSTANCE =
            new MetricsPublisherSingleton();

    @Override
    public MetricsPublisher get() {
        // The holder class loads on the first call, so the publisher is created lazily and only
        // once.
        return MetricsPublisherSingleton$InstanceHolder.INSTANCE;
    }
}

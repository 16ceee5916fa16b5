/*
 * Hands out a single shared MetricsPublisher through a factory, created the first time get is
 * called.
 */
package com.twilio.client.impl;

public class MetricsPublisherSingleton
        implements MetricsPublisherFactory {

    public static final MetricsPublisherFactory INSTANCE =
            new MetricsPublisherSingleton();

    @Override
    public MetricsPublisher get() {
        return MetricsPublisherSingleton.InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this class only on its first use, so creation is lazy and needs no
     * locking.
     */
    static class InstanceHolder {

        public static final MetricsPublisher INSTANCE = new MetricsPublisher();

        private InstanceHolder() {
        }
    }
}

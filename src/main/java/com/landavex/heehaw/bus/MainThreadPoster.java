/*
 * Runnable that posts one event on its bus once the main-thread handler runs it.
 */
package com.landavex.heehaw.bus;

class MainThreadPoster implements Runnable {
    final MainThreadBus bus;
    final Object event;

    MainThreadPoster(MainThreadBus bus, Object event) {
        this.bus = bus;
        this.event = event;
    }

    @Override
    public void run() {
        bus.post(event);
    }
}

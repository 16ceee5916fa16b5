/*
 * Holds the single MainThreadBus that every caller of getBus shares.
 */
package com.landavex.heehaw.bus;

import com.squareup.otto.Bus;

/*EventBus*/
public final class BusProvider {

    private static final Bus BUS = new MainThreadBus();

    public static Bus getBus() {
        return BUS;
    }
}

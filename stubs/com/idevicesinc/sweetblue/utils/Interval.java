// Stand-in for SweetBlue's Interval (com.idevicesinc.sweetblue.utils), because SweetBlue is not
// served by the package registries. Only the DISABLED value BleWrapper uses.
package com.idevicesinc.sweetblue.utils;

public final class Interval {

    public static final Interval DISABLED = new Interval();

    private Interval() {
    }
}

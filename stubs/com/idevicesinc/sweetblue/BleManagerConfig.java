// Stand-in for SweetBlue's BleManagerConfig (com.idevicesinc.sweetblue), because SweetBlue is not
// served by the package registries. Only the settings BleWrapper sets.
package com.idevicesinc.sweetblue;

import com.idevicesinc.sweetblue.utils.Interval;

public class BleManagerConfig {

    // true: listener callbacks are posted to the main looper; false: they run on the stand-in's
    // own Bluetooth thread.
    public boolean runOnMainThread = true;

    // Kept for the caller; the stand-in logs the same either way.
    public boolean loggingEnabled = false;

    // Kept for the caller; the stand-in reports each discovery at once.
    public Interval scanReportDelay = Interval.DISABLED;
}

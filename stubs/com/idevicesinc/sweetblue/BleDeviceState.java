// Stand-in for SweetBlue's BleDeviceState (com.idevicesinc.sweetblue), because SweetBlue is not
// served by the package registries. Only the states BleWrapper checks.
package com.idevicesinc.sweetblue;

public enum BleDeviceState {
    DISCONNECTED,
    // connected and services discovered: notifications can be enabled
    INITIALIZED
}

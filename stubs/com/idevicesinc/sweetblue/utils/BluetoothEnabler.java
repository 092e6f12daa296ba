// Stand-in for SweetBlue's BluetoothEnabler (com.idevicesinc.sweetblue.utils), because SweetBlue is
// not served by the package registries. The stand-in radio is always on, so start() reports at once
// that Bluetooth is ready.
package com.idevicesinc.sweetblue.utils;

import android.content.Context;

public final class BluetoothEnabler {

    public static void start(Context context, BluetoothEnablerFilter filter) {
        // The returned Please is ignored here; SweetBlue's enabler acts on it to choose its next
        // step.
        filter.onEvent(new BluetoothEnablerFilter.BluetoothEnablerEvent(true));
    }

    public interface BluetoothEnablerFilter {

        Please onEvent(BluetoothEnablerEvent e);

        class BluetoothEnablerEvent {

            private final boolean m_done;

            BluetoothEnablerEvent(boolean done) {
                m_done = done;
            }

            // true once Bluetooth is on and scanning may start
            public boolean isDone() {
                return m_done;
            }
        }

        // What the filter asks the enabler to do next.
        class Please {

            private Please() {
            }

            public static Please stop() {
                return new Please();
            }
        }
    }

    public static class DefaultBluetoothEnablerFilter implements BluetoothEnablerFilter {

        @Override
        public Please onEvent(BluetoothEnablerEvent e) {
            return Please.stop();
        }
    }
}

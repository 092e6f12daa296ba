// Stand-in for SweetBlue's BleNode (com.idevicesinc.sweetblue), because SweetBlue is not served by
// the package registries. Only what BleDevice's connection-fail listener builds on.
package com.idevicesinc.sweetblue;

public abstract class BleNode {

    public interface ConnectionFailListener {

        // What a connection-fail listener asks for after a failed attempt.
        class Please {

            private final boolean m_retry;

            private Please(boolean retry) {
                m_retry = retry;
            }

            /**
             * SweetBlue's Please also offers retry().
             */
            public static Please doNotRetry() {
                return new Please(false);
            }

            public boolean isRetry() {
                return m_retry;
            }
        }
    }
}

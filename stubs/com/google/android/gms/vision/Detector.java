// Stand-in for Play Services Vision's Detector (com.google.android.gms.vision), because Play
// Services Vision is not served by the package registries. Only what ScanSerialActivity and the
// stand-in CameraSource use.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.awt.image.BufferedImage;

public abstract class Detector<T> {

    private volatile Processor<T> m_processor;

    public void setProcessor(Processor<T> processor) {
        m_processor = processor;
    }

    // Releases the processor; later frames find no processor.
    public void release() {
        Processor<T> processor = m_processor;
        m_processor = null;
        if (processor != null) {
            processor.release();
        }
    }

    // Finds the items in one camera frame.
    public abstract SparseArray<T> detect(BufferedImage frame);

    // Called by CameraSource on its own thread for every frame, with or without items.
    void receiveFrame(BufferedImage frame) {
        // With no processor the frame is dropped; Play Services throws IllegalStateException
        // instead.
        Processor<T> processor = m_processor;
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame)));
        }
    }

    public interface Processor<T> {

        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> m_items;

        Detections(SparseArray<T> items) {
            m_items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return m_items;
        }
    }
}

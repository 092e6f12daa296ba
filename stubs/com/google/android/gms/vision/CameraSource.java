// Stand-in for Play Services Vision's CameraSource (com.google.android.gms.vision), because Play
// Services Vision is not served by the package registries. It also stands in for the camera: each
// frame is the image file that the system property "camera.image" names (a path, relative to the
// working directory or absolute), read again for every frame, so changing the file changes what the
// camera sees. Frames go to the detector on the camera's own thread at the requested rate until
// stop(). release() stops it and releases the detector, as the real one does.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    private final Detector<?> m_detector;
    private final float m_fps;
    private Thread m_thread = null;
    private volatile boolean m_running = false;

    private CameraSource(Detector<?> detector, float fps) {
        m_detector = detector;
        m_fps = fps;
    }

    // The preview surface is not drawn on.
    public synchronized void start(SurfaceHolder holder) throws IOException {
        String path = System.getProperty("camera.image");
        if (path == null) {
            throw new IOException("No camera: the system property camera.image is not set");
        }
        final File image = new File(path);
        if (!image.canRead()) {
            throw new IOException("Cannot open the camera image " + path);
        }
        if (m_running) {
            return;
        }
        m_running = true;
        final long frameMs = (long) (1000 / m_fps);
        m_thread = new Thread(() -> {
            while (m_running) {
                try {
                    BufferedImage frame = ImageIO.read(image);
                    if (frame != null) {
                        m_detector.receiveFrame(frame);
                    }
                } catch (IOException e) {
                    // no frame this time
                }
                try {
                    Thread.sleep(frameMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Camera stand-in");
        m_thread.setDaemon(true);
        m_thread.start();
    }

    public synchronized void stop() {
        m_running = false;
        if (m_thread != null) {
            m_thread.interrupt();
            m_thread = null;
        }
    }

    public synchronized void release() {
        stop();
        m_detector.release();
    }

    public static class Builder {

        private final Detector<?> m_detector;
        private float m_fps = 30.0f;

        /**
         * Unlike the real Builder, a null context or detector is not refused with
         * IllegalArgumentException.
         */
        public Builder(Context context, Detector<?> detector) {
            m_detector = detector;
        }

        // The stand-in camera has one picture: facing, focus and preview size do not change it.
        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        /**
         * Unlike the real method, fps of zero or less is not refused with
         * IllegalArgumentException.
         */
        public Builder setRequestedFps(float fps) {
            m_fps = fps;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(m_detector, m_fps);
        }
    }
}

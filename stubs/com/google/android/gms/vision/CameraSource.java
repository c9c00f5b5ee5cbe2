// Plain stand-in for the camera (a device, absent here): start/stop only flip a flag, release also releases the
// detector; deliverFrame hands a frame to the detector it was built with, as the camera does with each picture it takes.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;
import java.io.IOException;

public final class CameraSource {
    private final Detector<?> detector;
    public int previewWidth, previewHeight;
    public boolean autoFocus, started;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        started = true;
        return this;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        stop();
        detector.release();
    }

    public void deliverFrame(Frame frame) {
        detector.receiveFrame(frame);
    }

    public static final class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(detector);
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.previewWidth = width;
            source.previewHeight = height;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            source.autoFocus = enabled;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}

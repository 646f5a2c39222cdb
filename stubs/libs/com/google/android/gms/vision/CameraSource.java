// Stand-in for Google Play services Mobile Vision (com.google.android.gms:play-services-vision),
// which no registry serves. Only the members the app calls. It keeps the settings it is given;
// start() only remembers the preview surface, since no camera feeds the detector here.
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    private final Context context;
    private final Detector<?> detector;
    private final int previewWidth, previewHeight;
    private final boolean autoFocus;
    private SurfaceHolder surfaceHolder;

    private CameraSource(Builder builder) {
        this.context = builder.context;
        this.detector = builder.detector;
        this.previewWidth = builder.previewWidth;
        this.previewHeight = builder.previewHeight;
        this.autoFocus = builder.autoFocus;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        this.surfaceHolder = surfaceHolder;
        return this;
    }

    public void stop() {
        surfaceHolder = null;
    }

    public static class Builder {
        private final Context context;
        private final Detector<?> detector;
        private int previewWidth, previewHeight;
        private boolean autoFocus;

        public Builder(Context context, Detector<?> detector) {
            this.context = context;
            this.detector = detector;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.previewWidth = width;
            this.previewHeight = height;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}

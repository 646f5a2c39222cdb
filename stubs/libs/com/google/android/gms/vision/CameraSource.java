// Stand-in for Google Play services Mobile Vision (com.google.android.gms:play-services-vision),
// which no registry serves. Only the members the app calls. The camera is a picture file named by the
// system property "camera.picture": while started, a background thread hands it to the detector as a
// frame every 200 ms (read afresh each time, so a test may set it at any moment); without it no frame comes.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CameraSource {
    private final Context context;
    private final Detector<?> detector;
    private final int previewWidth, previewHeight;
    private final boolean autoFocus;
    private volatile SurfaceHolder surfaceHolder;

    private CameraSource(Builder builder) {
        this.context = builder.context;
        this.detector = builder.detector;
        this.previewWidth = builder.previewWidth;
        this.previewHeight = builder.previewHeight;
        this.autoFocus = builder.autoFocus;
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        this.surfaceHolder = surfaceHolder;
        Thread frames = new Thread(() -> {
            while (this.surfaceHolder == surfaceHolder) {
                String picture = System.getProperty("camera.picture");
                Bitmap bitmap = null;
                try {
                    byte[] bytes = picture == null ? null : Files.readAllBytes(Paths.get(picture));
                    bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IOException e) {
                    // no picture in front of the camera
                }
                if (bitmap != null) {
                    detector.receiveFrame(new Frame.Builder().setBitmap(bitmap).build());
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "camera");
        frames.setDaemon(true);
        frames.start();
        return this;
    }

    public void stop() {
        surfaceHolder = null;
    }

    /** Stops the frames; this camera holds nothing else. */
    public void release() {
        stop();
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

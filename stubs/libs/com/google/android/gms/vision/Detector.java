// Stand-in for Google Play services Mobile Vision (com.google.android.gms:play-services-vision),
// which no registry serves. Only the members the app calls. The stand-in CameraSource hands each frame
// to receiveFrame; what detect finds in it goes to the app's processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** What this detector finds in one frame (none here; BarcodeDetector reads codes). */
    public SparseArray<T> detect(Frame frame) {
        return new SparseArray<>();
    }

    /** One camera frame: its detections go to the processor when there are any. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> found = detect(frame);
        if (processor != null && found.size() > 0) {
            processor.receiveDetections(new Detections<>(found));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}

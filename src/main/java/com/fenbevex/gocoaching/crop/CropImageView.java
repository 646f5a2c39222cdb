package com.fenbevex.gocoaching.crop;

import android.net.Uri;

/**
 * The types a crop is described with (see CropImage): the guidelines setting and the result.
 */
public final class CropImageView {

    private CropImageView() {
    }

    /** When crop guidelines are shown. The whole-image crop shows none, so this is only kept. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** The cropped image's uri, or the error that stopped the crop. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}

package com.fenbevex.gocoaching.crop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * The app's image "crop" step, used by helper.ImagePicker. It keeps the whole image: start()
 * lets the user pick an image (or takes the one given) and hands it back unchanged to the
 * activity's onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE; getActivityResult() reads
 * that result. No activity of its own is needed.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    private CropImage() {
    }

    /** A crop of the given image; with null the user picks one when the crop starts. */
    public static CropBuilder activity(Uri source) {
        return new CropBuilder(source);
    }

    /** The result of a crop started by CropBuilder.start, from the data of onActivityResult. */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        Uri uri = data != null ? data.getData() : null;
        Exception error = data != null && uri == null ? new Exception("No image was returned") : null;
        return new CropImageView.CropResult(uri, error);
    }

    public static final class CropBuilder {
        private final Uri source;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;

        CropBuilder(Uri source) {
            this.source = source;
        }

        public CropBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public void start(Activity activity) {
            if (source == null) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivityForResult(Intent.createChooser(pick, "Select Image"), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
            } else {
                // The given image is the result as it is.
                int flags = PendingIntent.FLAG_ONE_SHOT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent result = activity.createPendingResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE, new Intent().setData(source), flags);
                try {
                    result.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

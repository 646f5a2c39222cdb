/*
 * Lets an activity pick and crop an image, then shows the result in two views that pickImage
 * stores. On Android 6.0 and later, pickImage asks for storage permission first and camera
 * permission next, and it opens the crop screen only when both are held. Each granted permission
 * result calls pickImage again, so the permissions are requested one pass at a time.
 * handleCropResult decodes, scales and displays the cropped file, which needs pickImage to have
 * stored the views first.
 */
package com.fenbevex.gocoaching.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenbevex.gocoaching.crop.CropImage;
import com.fenbevex.gocoaching.crop.CropImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImagePicker implements ActivityCompat.OnRequestPermissionsResultCallback {

    private ImageView previewContainer;
    private ImageView previewImage;
    private Activity activity;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the cropped file through the content resolver and decodes it to a bitmap, closing the
     * stream before scaling. It shows the scaled result in previewImage and also makes
     * previewContainer visible.
     */
    private void showCroppedImage(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap scaledBitmap = scaleBitmap(originalBitmap);
        previewContainer.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        previewImage.setImageBitmap(scaledBitmap);
    }

    /**
     * Fits the bitmap into a 512-pixel box and keeps its aspect ratio. A 2000x1000 image has ratio
     * 2.0 and becomes 512x256; a 1000x2000 image becomes 256x512; a square one takes the else
     * branch and becomes 512x512. Smaller images are scaled up the same way.
     */
    private Bitmap scaleBitmap(Bitmap originalBitmap) {
        int maxSize = 512;
        float ratio = (float) originalBitmap.getWidth() / originalBitmap.getHeight();
        int newWidth, newHeight;

        if (ratio > 1) { // Landscape mode
            newWidth = maxSize;
            newHeight = (int) (newWidth / ratio);
        } else { // Portrait mode
            newHeight = maxSize;
            newWidth = (int) (newHeight * ratio);
        }

        return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
    }

    /**
     * Starts the crop screen with guidelines on; its outcome is handled by handleCropResult.
     */
    private void openCropper() {
        CropImage.CropBuilder cropBuilder = CropImage.activity(null);
        cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
        cropBuilder.start(activity);
    }

    /**
     * With neither permission held, the first pass requests storage (code 123), the pass after
     * that grant requests camera (code 1000), and the third pass opens the cropper.
     */
    public void pickImage(ImageView previewContainer, ImageView previewImage) {
        this.previewContainer = previewContainer;
        this.previewImage = previewImage;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
            } else if (activity.checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1000);
            } else {
                openCropper();
            }
        } else {
            // Before Android 6.0, permissions are granted at install time, so the cropper opens
            // straight away.
            openCropper();
        }
    }

    /**
     * Results with any other request code are ignored. A successful crop is displayed, a crop
     * error is only logged, and a cancelled crop changes nothing.
     */
    public void handleCropResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                showCroppedImage(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Log.e("TAG", "Cropping failed: " + error);
            }
        }
    }

    /**
     * Both request codes share one path. A grant reruns pickImage with the stored views to check
     * the next permission, while a denial or an empty result array only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
            case 1000: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage(previewContainer, previewImage);
                } else {
                    Toast.makeText(activity, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}

/*
 * onCreate reads the extras, fills the two labels and builds the code text from the subject and
 * batch ids. makeQrCode turns that text into a bitmap with ZXing, and the image view is set only
 * when this succeeds.
 */
package com.fenbevex.gocoaching.qrCode.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.fenbevex.gocoaching.R;
import com.fenbevex.gocoaching.batchlist.BatchItem;
import com.fenbevex.gocoaching.helper.ThemeUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the attendance QR code of one subject of a batch. BatchAdapter opens it with the extras
 * "batchdata" (the batch), "subId" and "subName". The code holds "subId~batchId", the text that
 * AddAttendance splits on '~' when a trainer scans it.
 */
public class QRCodeActivity extends AppCompatActivity {
    /**
     * Requested width and height of the code in pixels; the bitmap takes its size from the
     * returned matrix.
     */
    private static final int QR_SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this, "");
        setContentView(R.layout.a_qrcode);

        BatchItem batch = (BatchItem) getIntent().getSerializableExtra("batchdata");
        String subId = getIntent().getStringExtra("subId");
        String subName = getIntent().getStringExtra("subName");
        // Without the batch extra, both the id and the name become "", so the code text ends right
        // after the "~", e.g. "12~".
        String batchId = batch != null ? batch.getPlanId() : "";
        String batchName = batch != null ? batch.getPlanName() : "";

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Subject QR Code");
        }

        TextView batchNameView = findViewById(R.id.tv_qr_batch);
        TextView subjectNameView = findViewById(R.id.tv_qr_subject);
        ImageView qrImage = findViewById(R.id.iv_qrcode);
        batchNameView.setText("Batch: " + batchName);
        subjectNameView.setText("Subject: " + subName);

        // For subject "12" in batch "5" the code holds "12~5". A missing subId extra is
        // concatenated as "null".
        Bitmap qr = makeQrCode(subId + "~" + batchId);
        // When encoding fails, the image view keeps whatever the layout gives it.
        if (qr != null) {
            qrImage.setImageBitmap(qr);
        }
    }

    /** Renders the text as a black-on-white QR code, or returns null if it cannot be encoded. */
    private Bitmap makeQrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Pixels are ARGB and stored row by row. For a 600-pixel-wide matrix, module (x 5, y
            // 2) lands at index 2*600+5 = 1205.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the rows are packed with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Replaces Android's PdfDocument under Robolectric by keeping one ARGB bitmap per page. startPage
 * gives the app a Canvas over a fresh bitmap, and finishPage files that bitmap with its PageInfo.
 * writeTo then turns the filed bitmaps into an iText PDF, one image-filled page each. Each
 * startPage must be followed by its finishPage before the next one, because only the latest bitmap
 * is held in current.
 */
package com.fenbevex.gocoaching.student.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android's PdfDocument has no native part under Robolectric. This stand-in lets the app's own code run on:
 * each page is drawn on a bitmap of the page's size, and writeTo writes those pages as a real PDF (itext).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Both lists grow together in finishPage, so index i of each is the same page.
     */
    private final List<Bitmap> pages = new ArrayList<>();
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private Bitmap current;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // PdfDocument.Page has no public constructor, so reflection builds one around the new
        // canvas and the caller's info.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(current);
        infos.add(page.getInfo());
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return infos;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try {
            Document pdf = new Document();
            PdfWriter.getInstance(pdf, out);
            for (Bitmap page : pages) {
                Rectangle size = new Rectangle(page.getWidth(), page.getHeight());
                // Size and margins are set before open or newPage because iText applies them to
                // the page that starts next. A page info of 595 by 842 gives a 595 by 842 point
                // page, one pixel per point.
                pdf.setPageSize(size);
                pdf.setMargins(0, 0, 0, 0);
                if (!pdf.isOpen()) {
                    pdf.open();
                } else {
                    pdf.newPage();
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect and every pixel is kept.
                page.compress(Bitmap.CompressFormat.PNG, 100, png);
                Image image = Image.getInstance(png.toByteArray());
                // Scaling to the page rectangle and placing it at the origin makes the image fill
                // the page with no border.
                image.scaleAbsolute(size.getWidth(), size.getHeight());
                image.setAbsolutePosition(0, 0);
                pdf.add(image);
            }
            pdf.close();
        } catch (com.itextpdf.text.DocumentException e) {
            // iText's checked DocumentException is wrapped because writeTo may only throw
            // IOException.
            throw new IOException(e);
        }
    }

    /**
     * Does nothing, so the filed pages stay in the lists after close.
     */
    @Implementation
    protected void close() {
    }
}

/*
 * Holds one QR card, with organisation, course, sub, batch, subject and the QR Bitmap, and can be
 * serialized. Only the full constructor sets values, since there are no setters; the no-argument
 * constructor leaves every field null.
 */
package com.fenbevex.gocoaching.qr;

import android.graphics.Bitmap;

import java.io.Serializable;

public class QrCodeItem implements Serializable {
    private String orgName;
    private String course;
    private String sub;
    private String batch;
    private String subject;
    /**
     * QrCodeAdapter reads this and shows it directly in an ImageView.
     */
    private Bitmap qrCode;

    public String getBatch() {
        return batch;
    }

    public String getCourse() {
        return course;
    }

    public String getOrgName() {
        return orgName;
    }

    public Bitmap getQrCode() {
        return qrCode;
    }

    public String getSub() {
        return sub;
    }

    public String getSubject() {
        return subject;
    }

    public QrCodeItem() {
    }

    public QrCodeItem(String id, String orgName, String course, String sub, String batch, String subject, Bitmap qrCode) {
        this.orgName = orgName;
        this.course = course;
        this.sub = sub;
        this.batch = batch;
        this.subject = subject;
        this.qrCode = qrCode;
    }
}

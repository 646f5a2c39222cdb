// Stand-in for Google Play services Mobile Vision (com.google.android.gms:play-services-vision),
// which no registry serves. Only the members the app calls: one read code and its text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String rawValue;
}

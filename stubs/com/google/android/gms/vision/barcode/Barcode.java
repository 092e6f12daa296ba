// Stand-in for Play Services Vision's Barcode (com.google.android.gms.vision.barcode), because Play
// Services Vision is not served by the package registries. Only the formats ScanSerialActivity asks
// for and the decoded text.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int CODABAR = 8;
    /**
     * From here on, Play Services' values differ.
     */
    public static final int EAN_13 = 16;
    public static final int EAN_8 = 32;
    public static final int ITF = 64;
    public static final int UPC_A = 128;
    public static final int UPC_E = 256;

    // the barcode's text
    public String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}

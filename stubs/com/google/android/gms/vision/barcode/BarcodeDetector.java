// Stand-in for Play Services Vision's BarcodeDetector (com.google.android.gms.vision.barcode),
// because Play Services Vision is not served by the package registries. ZXing finds the barcode in
// each camera frame; a frame yields at most one barcode.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes each frame with ZXing, limited to the requested formats, and returns its text under key
 * 0, or nothing.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private static final int[] FORMATS = {Barcode.CODE_128, Barcode.CODE_39, Barcode.CODE_93,
            Barcode.CODABAR, Barcode.EAN_13, Barcode.EAN_8, Barcode.ITF, Barcode.UPC_A, Barcode.UPC_E};
    private static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E};

    private final Map<DecodeHintType, Object> m_hints = new EnumMap<>(DecodeHintType.class);

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> possible = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if ((formats & FORMATS[i]) != 0) {
                possible.add(ZXING_FORMATS[i]);
            }
        }
        m_hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        m_hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * Always true in this stub, unlike Play Services Vision, which reports false until its
     * detector dependencies are available.
     */
    public boolean isOperational() {
        return true;
    }

    @Override
    public SparseArray<Barcode> detect(BufferedImage frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(frame))), m_hints);
            found.append(0, new Barcode(result.getText()));
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
        return found;
    }

    public static class Builder {

        private int m_formats = 0;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            m_formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(m_formats);
        }
    }
}

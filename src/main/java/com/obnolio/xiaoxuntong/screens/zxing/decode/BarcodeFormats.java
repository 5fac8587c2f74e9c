package com.obnolio.xiaoxuntong.screens.zxing.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The barcode format groups the scanner's decode modes add to the two-dimensional ones.
 */
public final class BarcodeFormats {

    private BarcodeFormats() {
    }

    /** Retail product codes. */
    public static Collection<BarcodeFormat> getProductFormats() {
        return EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
    }

    /** Every one-dimensional code: the product codes and the industrial ones. */
    public static Collection<BarcodeFormat> getOneDFormats() {
        Collection<BarcodeFormat> formats = EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
        formats.addAll(getProductFormats());
        return formats;
    }
}

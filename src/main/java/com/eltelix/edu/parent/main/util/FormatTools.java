/*
 * Encodes a Bitmap as PNG bytes through a shared instance that holds no state.
 */
package com.eltelix.edu.parent.main.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class FormatTools {

    private static final FormatTools instance = new FormatTools();

    public static FormatTools getInstance() {
        return instance;
    }

    /**
     * Bitmap -> PNG 字节
     */
    public byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 100 and writes the whole image
        // into the in-memory stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

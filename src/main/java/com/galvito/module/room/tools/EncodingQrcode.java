/*
 * Encodes text with ZXing into a module matrix, copies it into black and white pixels and saves a
 * PNG. The method returns true only when compression succeeds.
 */
package com.galvito.module.room.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the QR code of a text as a square PNG file.
 */
public class EncodingQrcode {

    public static boolean createQRImage(String content, int size, File file) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of one module keeps the quiet zone around the code thin.
        hints.put(EncodeHintType.MARGIN, 1);
        try (FileOutputStream out = new FileOutputStream(file)) {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Pixels are stored row by row, so (x, y) sits at y * size + x; for example, with size
            // 300, (2, 1) sits at 302.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            // PNG is lossless, so Android ignores the quality of 100. Try-with-resources closes
            // the stream.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (WriterException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

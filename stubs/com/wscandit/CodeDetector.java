// Stand-in for com.wscandit.CodeDetector (code reading SDK): reads the QR codes and barcodes of an
// image file, handing on to the ZXing decoder (com.google.zxing:core).
package com.wscandit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CodeDetector {

    /**
     * The codes found in the image, in the order found; an empty list when it holds none, null when
     * the file is not an image that can be read. Synchronous: not for the main thread.
     */
    public static List<DecodeCodeInfo> getDecodeCodeInfoListByImage(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        List<DecodeCodeInfo> list = new ArrayList<>();
        try {
            Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binaryBitmap, hints);
            for (Result result : results) {
                list.add(new DecodeCodeInfo(result.getText()));
            }
        } catch (NotFoundException e) {
            // No code in the image.
        }
        return list;
    }
}

/*
 * Reads an image from the app's assets, turning any read failure into a null result.
 */
package com.cysarel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    /**
     * @return the asset's image, or null when it is missing
     */
    public static Bitmap loadBitmap(Context context, String name) {
        // try-with-resources closes the stream whether decoding succeeds or fails; a missing asset
        // throws IOException, which becomes null.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}

package com.lanvilia.dmfa.main.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapOperations {

    /**
     * Decodes a stored thumbnail image. Returns null, and never throws, when the file is missing
     * or cannot be decoded; every call returns a new Bitmap.
     */
    public static Bitmap decodeBitmapThumb(String absolutePath) {
        try {
            return BitmapFactory.decodeFile(absolutePath);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}

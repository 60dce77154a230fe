package com.lanvilia.dmfa.main.common;

/**
 * Hands on to android.util.Base64. The output goes into an "Authorization: Basic" header, where
 * a line break is not allowed, so it is always encoded without line wrapping or a trailing
 * newline, whatever flags are given.
 */
public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        // The OR keeps any caller flags, such as URL_SAFE, while always forcing NO_WRAP on.
        return android.util.Base64.encodeToString(input, flags | android.util.Base64.NO_WRAP);
    }
}

package com.draderen.utils;

import java.util.Base64;

/**
 * Standard Base64, as Blob and ShortBlob values are shown and edited.
 */
public class Base64Util {

    public static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String data) {
        return Base64.getDecoder().decode(data);
    }
}

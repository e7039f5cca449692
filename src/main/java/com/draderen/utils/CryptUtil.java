package com.draderen.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the 16 bytes of an application's UUID as the key.
 */
public class CryptUtil {

    private final SecretKeySpec key;

    public CryptUtil(String uuid) {
        UUID id = UUID.fromString(uuid);
        byte[] bytes = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits())
                .putLong(id.getLeastSignificantBits()).array();
        this.key = new SecretKeySpec(bytes, "AES");
    }

    /**
     * Decrypts the Base64 text of a cipher text into UTF-8 text; throws when it does not decrypt.
     */
    public String decrypt(String code) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64Util.decodeBase64(code)), StandardCharsets.UTF_8);
    }
}

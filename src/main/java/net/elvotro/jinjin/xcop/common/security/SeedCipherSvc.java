/*
 * Declares byte and string encryption and decryption with a caller-supplied key, plus Base64
 * string variants that take no key.
 */
package net.elvotro.jinjin.xcop.common.security;

import java.io.UnsupportedEncodingException;

public interface SeedCipherSvc {
    /**
     * These four Base64 methods take no key parameter, so the key they use is left to the
     * implementation.
     */
    String encryptBase64(String source) throws UnsupportedEncodingException;

    String encryptBase64ByURLEncoder(String source) throws UnsupportedEncodingException;

    String decryptAsStringBase64(String source) throws UnsupportedEncodingException;

    String decryptAsStringBase64ByURLDecoder(String source) throws UnsupportedEncodingException;

    byte[] encrypt(byte[] data, byte[] key);

    byte[] encrypt(String data, byte[] key);

    byte[] encrypt(String data, byte[] key, String charsetName) throws UnsupportedEncodingException;

    byte[] decrypt(byte[] data, byte[] key);

    /**
     * Without charsetName, the implementation chooses the text charset.
     */
    String decryptAsString(byte[] data, byte[] key);

    String decryptAsString(byte[] data, byte[] key, String charsetName) throws UnsupportedEncodingException;

    boolean isTest();
}

/*
 * Contract for adding and removing block padding on byte arrays.
 */
package net.elvotro.jinjin.xcop.common.security;

public interface CryptoPaddingSvc {
    byte[] addPadding(byte[] source, int blockSize);

    byte[] removePadding(byte[] source, int blockSize);
}

/*
 * Pads byte arrays with zero bytes up to a multiple of the block size, and strips trailing zeros
 * back off, removing at most one block's worth.
 */
package net.elvotro.jinjin.xcop.common.security;

public class CryptoPaddingSvcImpl implements CryptoPaddingSvc {
    private final byte PADDING_VALUE;

    public CryptoPaddingSvcImpl() {
        this.PADDING_VALUE = 0;
    }

    public byte[] addPadding(byte[] source, int blockSize) {
        // For example, 13 bytes with block 16 give remainder 13, so 3 zero bytes are appended to
        // reach 16; a blockSize of 0 throws ArithmeticException here.
        int paddingCnt = source.length % blockSize;
        byte[] paddingResult;
        if(paddingCnt != 0) {
            paddingResult = new byte[source.length + (blockSize - paddingCnt)];
            System.arraycopy(source, 0, paddingResult, 0, source.length);
            int addPaddingCnt = blockSize - paddingCnt;

            for(int i = 0; i < addPaddingCnt; ++i) {
                paddingResult[source.length + i] = this.PADDING_VALUE;
            }
        } else {
            // Input that is already aligned, including an empty array, comes back as the same
            // array rather than a copy.
            paddingResult = source;
        }

        return paddingResult;
    }

    public byte[] removePadding(byte[] source, int blockSize) {
        int paddingCnt = 0;

        // Only the zero bytes at the end of the last block are padding.
        for(int i = source.length - 1; i >= source.length - blockSize && source[i] == 0; --i) {
            ++paddingCnt;
        }

        byte[] paddingResult = new byte[source.length - paddingCnt];
        System.arraycopy(source, 0, paddingResult, 0, paddingResult.length);
        return paddingResult;
    }
}

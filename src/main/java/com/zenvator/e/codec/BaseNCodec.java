/*
 * Shared engine for block codecs that turn groups of unitBytes input bytes into encodedBlockSize
 * output bytes, optionally broken into lines. Subclasses supply the streaming encode and decode
 * and the alphabet test. The public array methods create a fresh CodecState, feed all input, call
 * again with length -1 to signal end of input, then copy out what has built up. Output grows in
 * the state's buffer through ensureBuffer, and readResults drains it, dropping the buffer once
 * everything is read. getEncodedLength predicts the output size from the same block and line
 * settings.
 */
package com.zenvator.e.codec;

import java.util.Arrays;

public abstract class BaseNCodec {
    /**
     * Padding byte '='.
     */
    protected final byte PAD = '=';
    /**
     * Number of raw bytes that form one encoding unit; getEncodedLength divides the input length
     * by it.
     */
    private final int unitBytes;
    private final int encodedBlockSize;
    /**
     * Zero means no line breaking; otherwise it is a whole multiple of encodedBlockSize.
     */
    protected final int lineLength;
    private final int lineSeparatorLength;

    /**
     * Per-call working state, so one codec instance can serve independent calls; each public
     * encode or decode makes its own.
     */
    static class CodecState {
        byte[] buffer;

        /**
         * Next write index in buffer; the bytes between readPos and pos are ready to be read.
         */
        int pos;

        int readPos;

        boolean eof;

        int currentLinePos;

        int modulus;

        long lbitWorkArea;
        int ibitWorkArea;

        @Override
        public String toString() {
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, " +
                            "ibitWorkArea=%s, lbitWorkArea=%s, modulus=%s, pos=%s, " +
                            "readPos=%s]", this.getClass().getSimpleName(), Arrays.toString(buffer),
                    currentLinePos, eof, ibitWorkArea, lbitWorkArea, modulus, pos, readPos);
        }
    }

    protected BaseNCodec(final int unitBytes, final int encodedBlockSize, final int lineLength, final int lineSeparatorLength) {
        this.unitBytes = unitBytes;
        this.encodedBlockSize = encodedBlockSize;
        // Line breaking needs both a positive line length and a separator; otherwise lineLength is
        // stored as 0.
        final boolean useChunking = lineLength > 0 && lineSeparatorLength > 0;
        // Rounds down so lines end on block boundaries: with encodedBlockSize 4, a requested 77
        // becomes 76, and 3 becomes 0, which turns chunking off.
        this.lineLength = useChunking ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        this.lineSeparatorLength = lineSeparatorLength;
    }

    abstract void encode(byte[] in, int ibtes, int length, CodecState context);

    abstract void decode(byte[] in, int ibtes, int length, CodecState context);

    /**
     * Zero when no buffer exists, including after readResults has drained and released it.
     */
    int available(final CodecState context) {
        return context.buffer != null ? context.pos - context.readPos : 0;
    }

    /**
     * On first use this creates a default-size buffer and resets both indexes; later calls double
     * the capacity and keep the existing bytes at the same offsets.
     */
    private byte[] resizeBuffer(final CodecState context) {
        if (context.buffer == null) {
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;
        } else {
            final byte[] b = new byte[context.buffer.length * 2];
            System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    /**
     * Grows at most once per call, by a single doubling, then returns the buffer for the caller to
     * write at pos.
     */
    protected byte[] ensureBuffer(final int bytes, final CodecState context) {
        if (context.buffer == null || context.buffer.length < context.pos + bytes) {
            return resizeBuffer(context);
        }
        return context.buffer;
    }

    protected int getDefaultBufferSize() {
        return DEFAULT_BUFFER_SIZE;
    }

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Copies up to length ready bytes into b starting at offset bytes and advances readPos. With
     * no buffer it returns -1 after end of input and 0 before it.
     */
    int readResults(final byte[] b, final int bytes, final int length, final CodecState context) {
        if (context.buffer != null) {
            final int len = Math.min(available(context), length);
            System.arraycopy(context.buffer, context.readPos, b, bytes, len);
            context.readPos += len;
            if (context.readPos >= context.pos) {
                context.buffer = null; // everything has been read; release the buffer
            }
            return len;
        }
        return context.eof ? -1 : 0;
    }

    public byte[] decode(final String pArray) {
        return decode(StringUtils2.getBytesUtf8(pArray));
    }

    /**
     * Null or empty input is returned unchanged, as the same reference.
     */
    public byte[] decode(final byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final CodecState context = new CodecState();
        decode(pArray, 0, pArray.length, context);
        decode(pArray, 0, -1, context); // Notify decoder of EOF.
        final byte[] result = new byte[context.pos];
        readResults(result, 0, result.length, context);
        return result;
    }

    public byte[] encode(final byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final CodecState context = new CodecState();
        encode(pArray, 0, pArray.length, context);
        encode(pArray, 0, -1, context); // Notify encoder of EOF.
        // Sized to exactly the pending bytes, so the single readResults call drains everything.
        final byte[] buf = new byte[context.pos - context.readPos];
        readResults(buf, 0, buf.length, context);
        return buf;
    }

    /**
     * True as soon as any byte is the pad character or in the subclass alphabet; null gives false.
     */
    protected boolean containsAlphabetOrPad(final byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            if (PAD == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example with unitBytes 3, encodedBlockSize 4, lineLength 76 and a 2-byte separator: 10 input
     * bytes need 4 blocks, 16 bytes, plus one separator, 18 in all. A null array throws
     * NullPointerException.
     */
    public long getEncodedLength(final byte[] pArray) {
        // Calculate non-chunked size - rounded up to allow for padding
        // cast to long is needed to avoid possibility of overflow
        long len = (long) ((pArray.length + unitBytes - 1) / unitBytes) * encodedBlockSize;
        if (lineLength > 0) { // We're using chunking
            // Round up to nearest multiple
            len += ((len + lineLength - 1) / lineLength) * lineSeparatorLength;
        }
        return len;
    }
}

/*
 * Buffers bytes and converts each full group with Base64 helpers: when encoding, every 3 input
 * bytes become 4 output characters; when decoding, every 4 accepted characters become the bytes
 * decode4to3 returns. The option bits given to the constructor fix the direction, the group size
 * and line breaking for the life of the stream, and the decode table comes from Base64 for the
 * same options. Array writes go through the single-byte write, and close either flushes or rejects
 * a partial group before closing the wrapped stream.
 */
package app.common;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link Base64OutputStream} writes to another
 * <tt>OutputStream</tt>, given in the constructor, and
 * encodes/decodes to/from Base64 notation on the fly.
 *
 * @see Base64
 */
public final class Base64OutputStream extends FilterOutputStream {

    private boolean encode;
    /**
     * Count of bytes held in buffer; it goes back to 0 after each full group is written.
     */
    private int position;
    private byte[] buffer;
    private int bufferSize;
    /**
     * Characters written since the last newline; it is only updated when encoding.
     */
    private int lineLength;
    private boolean breakLines;
    private byte[] outBuffer;
    private boolean padded;
    private int options;
    private byte[] decodeTable;

    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        // option bit 8: break lines, option bit 1: encode
        this.breakLines = (options & 8) != 0;
        this.encode = (options & 1) != 0;
        // Group size is 3 raw bytes per 4 characters when encoding, and 4 characters per group
        // when decoding.
        this.bufferSize = encode ? 3 : 4;
        this.buffer = new byte[bufferSize];
        this.position = 0;
        this.lineLength = 0;
        this.padded = false;
        this.outBuffer = new byte[4];
        this.options = options;
        this.decodeTable = Base64.getDecodeTable(options);
    }

    public final void write(int theByte) throws IOException {
        if (this.encode) {
            this.buffer[this.position++] = (byte) theByte;
            if (this.position >= this.bufferSize) {
                this.out.write(Base64.encode3to4(
                        this.outBuffer,
                        this.buffer, this.bufferSize, this.options));
                // Each group adds 4 characters, so with breakLines a newline follows every 19th
                // group, when lineLength reaches 19 * 4 = 76.
                this.lineLength += 4;
                if (this.breakLines
                        && this.lineLength >= 76) {
                    this.out.write((byte) '\n');
                    this.lineLength = 0;
                }
                this.position = 0;
            }
        // table values above -5 are decodable, -5 is skipped, anything else is invalid
        } else if (this.decodeTable[theByte & 0x7f] > -5) {
            this.buffer[this.position++] = (byte) theByte;
            if (this.position >= this.bufferSize) {
                // len is the count decode4to3 reports, and only the first len bytes of outBuffer
                // are written.
                int len = Base64.decode4to3(this.buffer, 0, this.outBuffer, 0, this.options);
                this.out.write(this.outBuffer, 0, len);
                this.position = 0;
            }
        } else if (this.decodeTable[theByte & 0x7f] != -5) {
            throw new IOException("Invalid character in Base64 data.");
        }
    }

    /**
     * Feeds len bytes starting at off one at a time, so grouping, line breaks and validation match
     * single-byte writes.
     */
    public final void write(byte[] theBytes, int off, int len) throws IOException {
    	int i = 0;
        while (i < len) {
            this.write(theBytes[off + i]);
            i++;
        }
    }

    /**
     * When encoding, the 1 or 2 leftover bytes go to encode3to4 with position as the count; when
     * decoding, any leftover characters are an error. close declares no checked exception, so
     * IOExceptions escape through rethrow.
     */
    public final void close() {
        try {
            if (this.position > 0) {
                if (this.encode) {
                    this.out.write(Base64.encode3to4(this.outBuffer,
                            this.buffer, this.position, this.options));
                    this.position = 0;
                } else {
                    throw new IOException("Base64 input not properly padded.");
                }
            }
            super.close();
            // Buffer and wrapped stream are dropped after closing, so a later write throws
            // NullPointerException.
            this.buffer = null;
            this.out = null;
        } catch (IOException exc) {
            throw Base64OutputStream.<RuntimeException>rethrow(exc);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}

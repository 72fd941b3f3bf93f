/*
 * Reads an entire input stream into one byte array when constructed, then serves bytes from that
 * array through a cursor, with big-endian readers for booleans, bytes, chars, shorts, ints and
 * longs, plus UTF-8 decoding forward and backward. The array, its lengths and the cursor are
 * static, so every instance and the static methods share one buffer and one position. Building a
 * new instance replaces the buffer and sets the cursor to 0. The cursor moves forward through
 * read() and the typed readers built on it, backward through readBackward and peekUtf8Char, and
 * jumps through setPosition, skip, reset and seekBytes.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

/**
 * 把整个输入流一次读进静态缓冲区，再按DataInput的方式从缓冲区读取。
 */

public final class ByteArrayDataInputStream extends InputStream {
    /**
     * Static, so every new instance overwrites it for all readers.
     */
    public static byte buffer[];
    public static int totalLength;// 表示文件总长度
    private static int size;// 大小
    /**
     * Index of the next byte read() returns.
     */
    public static int position;// 位置
    private static int startOffset = 0;// 存储读源的偏移量

    private InputStream source;// 这个是读的文件源

    /**
     * Stays -1 until mark() is called, and reset() throws while it is negative.
     */
    private int markPosition;// mark()记下的位置

    public ByteArrayDataInputStream(int startOffset, InputStream is) throws IOException {
        this.startOffset = 0;
        // Set to 0 so a freshly loaded buffer is read from its start.
        this.position = 0;

        source = is;
        // The whole stream is read, to its end: available() tells only what has arrived so far,
        // which for a web source may be a part or nothing.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until read returns -1, and a null source leaves the buffer
        // empty with size 0.
        byte[] part = new byte[4096];
        for (int count; source != null && (count = source.read(part)) != -1;)
            data.write(part, 0, count);
        buffer = data.toByteArray();
        totalLength = size = buffer.length;
        markPosition = -1;
    }

    //读完，断开数据源
    @Override
    public final void close() throws IOException {
        if (source != null) {
            source.close();
        }
    }

    public final int available() {
        // Bytes left before the end, e.g. size 100 and position 30 give 70.
        return 0 - position + size;
    }

    public static int getLength() {
        return totalLength;
    }

    /**
     * 设置读文件的位置
     */
    public static void setPosition(int position) {
        ByteArrayDataInputStream.position = position;
    }
    /**
     * 总长度减去剩余可读字节数
     */
    public final int getPosition() {
        // totalLength and size are both the buffer length after construction, so this equals
        // position, e.g. 100 - 70 = 30.
        return totalLength - available();
    }


    public final void mark(int ignored) {
        // The limit is ignored because all data is already in memory.
        markPosition = getPosition();
    }
    //判断源是否支持mark
    public final boolean markSupported() {
        return source.markSupported();
    }
    // 保存的是文件的位置
    public final void reset() throws IOException {
        if (markPosition >= 0) {
            position = markPosition;
        } else {
            throw new IOException("call mark() before reset()");
        }
    }
    //对父类的skip进行覆写
    @Override
    public final long skip(long n) throws IOException {
        // When n is below the bytes left, only the cursor moves, e.g. 10 left and n = 4 moves it
        // by 4.
        if (n < available()) {
            position += (int) n;
            return n;
        }

        // Otherwise the cursor goes to the end and the rest is passed to the source, e.g. 10 left
        // and n = 15 asks the source to skip 5, and the return is 10 plus what it reports.
        long offsetInBuffer = available();
        position = size;
        n -= offsetInBuffer;
        n = offsetInBuffer + source.skip(n);

        return n;
    }
    // 从这个文件的位置开始读
    @Override
    public final int read() {
        if (position >= buffer.length) {
            return -1;
        }
        // The 0xFF mask gives 0..255, so a data byte 0xFF cannot be mistaken for the -1 end
        // marker.
        return buffer[position++] & 0xFF;
    }

    // 向前读
    public final int readBackward() {
        if (position == 0) {
            // Right after construction available() equals totalLength at position 0, so reading
            // backward at the start returns -1 without moving.
            if (available() == totalLength) {
                return -1;
            }
            position = getPosition();
        }
        // The pre-decrement returns the byte just before the cursor and leaves the cursor on it.
        return buffer[--position] & 0xFF;
    }
    public final boolean readBoolean() throws IOException {
        int ch = read();
        if (ch == -1) {
            throw new IOException("EOF");
        }
        return (ch != 0);
    }
    public final byte readByte() throws IOException {
        int ch = read();
        if (ch == -1) {
            throw new IOException("EOF");
        }
        return (byte) ch;
    }
    //参考readShort
    public final char readChar() throws IOException {
        // Big-endian, e.g. bytes 0x00 0x41 give 'A'.
        return (char) ((readUnsignedByte() << 8) | readUnsignedByte());
    }


    //从当前位置读到buf的之后
    public final void readFully(byte[] buf) throws IOException {
        // read(byte[]) fills by calling read() repeatedly, so a short read throws but still
        // consumes the bytes that were left.
        if ((read(buf)) < buf.length) {
            throw new IOException("EOF");
        }
    }

    public final void readFully(byte[] buf, int start, int len) throws IOException {
        if (read(buf, start, len) < len) {
            throw new IOException("EOF");
        }
    }

    public final int readInt() throws IOException {
        // Big-endian, e.g. 00 00 01 02 give 258.
        return ((readUnsignedByte() << 24) |
                (readUnsignedByte() << 16) |
                (readUnsignedByte() << 8) |
                (readUnsignedByte()));
    }

    public final long readLong() throws IOException {
        // This local array hides the static buffer field inside this method.
        byte buffer[] = new byte[8];
        readFully(buffer);
        long longNum = 0;
        for (int i = 0; i < buffer.length; i++) {
            longNum = (longNum << 8) | (buffer[i] & 0xFF);
        }
        return longNum;
    }

    public final short readShort() throws IOException {
        // The cast keeps the sign, e.g. FF FE gives -2, which readUnsignedShort turns into 65534.
        return (short) ((readUnsignedByte() << 8) | readUnsignedByte());
    }
    public final int readUnsignedByte() throws IOException {
        return readByte() & 0xFF;
    }

    public final int readUnsignedShort() throws IOException {
        return readShort() & 0xFFFF;
    }
    public final int skipBytes(int n) throws IOException {
        return (int) skip(n);
    }
    public final String readUTF() throws IOException {
        // A two-byte length prefix, then that many bytes decoded with the standard UTF-8 charset,
        // and length 0 gives an empty string.
        int length = readUnsignedShort();
        byte buf[] = new byte[length];
        readFully(buf);
        return new String(buf, 0, buf.length , "UTF-8");
    }
    //当Unicode取值是小于128的ANSI字符时，UTF8只用一个字节表示，
    //当Unicode取值在[128~2048]之间时，UTF8转换后由两个字节表示；
    //在[2048~65536]之间时，由3个字节表示。
    public final char readUtf8Char() throws UTFDataFormatException {
        int byte1 = read();
        // End of data returns 0xFFFF instead of throwing.
        if (byte1 == -1) return (char) 0xFFFF;
        if ((byte1 & 0x80) == 0) {
            return (char) byte1;
        } else if (((byte1 & 0xE0) == 0xC0)) {
            int byte2 = read();
            // A missing second byte reads as -1, whose masked value 0xC0 fails this check and
            // throws.
            if ((byte2 & 0xC0) != 0x80) {
                throw new UTFDataFormatException();
            }
            // E.g. C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
            return (char) ((byte1 & 0x1F) << 6 | (byte2 & 0x3F));
        } else if ((byte1 & 0xF0) == 0xE0) {
            int byte2 = read();
            int byte3 = read();
            if ((byte2 & 0xC0) == 0x80 && (byte3 & 0xC0) == 0x80) {
                // E.g. E4 B8 AD gives 0x4000 | 0xE00 | 0x2D = 0x4E2D.
                return (char) ((byte1 & 0x0F) << 12 | (byte2 & 0x3F) << 6 | (byte3 & 0x3F));
            } else {
                throw new UTFDataFormatException();
            }
        } else {
            // Continuation bytes 0x80–0xBF and four-byte lead bytes end up here.
            throw new UTFDataFormatException();
        }
    }

    /**
     * Decodes the character that ends at the position and leaves the position on its first byte,
     * so repeated calls walk backward.
     */
    public final char peekUtf8Char() throws UTFDataFormatException {
        int end = position;
        // byte3 is the last byte before the cursor, and readBackward returns -1 once the start is
        // reached.
        int byte3 = readBackward();
        int byte2 = readBackward();
        int byte1 = readBackward();

        if (byte3 == -1) return (char) 0xFFFF;
        if ((byte3 & 0x80) == 0) {
            // The two extra backward reads are undone so the cursor rests on this single byte.
            position = end - 1;
            return (char) byte3;
        } else if (((byte2 & 0xE0) == 0xC0) && (byte3 & 0xC0) == 0x80) {
            position = end - 2;
            return (char) ((byte2 & 0x1F) << 6 | (byte3 & 0x3F));
        } else if ((byte1 & 0xF0) == 0xE0 && (byte2 & 0xC0) == 0x80 && (byte3 & 0xC0) == 0x80) {
            // The three backward reads already left the cursor on byte1.
            return (char) ((byte1 & 0x0F) << 12 | (byte2 & 0x3F) << 6 | (byte3 & 0x3F));
        } else {
            throw new UTFDataFormatException();
        }
    }

    public static boolean seekBytes(byte[] pattern) {
        if (pattern == null) return false;
        int matched = 0;
        //从当前读取的位置开始，读后面的字节
        for (int i = position + 1; i < buffer.length; ++i) {
            matched = 0;
            if (buffer[i] == pattern[0]) {
                // The bound on i + j stops a partial match at the buffer end, leaving matched
                // short of the pattern length.
                for (int j = 0; j < pattern.length && i + j < buffer.length; ++j) {
                    if (buffer[i + j] == pattern[j])
                        matched++;
                    else {
                        //字节没能对上
                        break;
                    }
                }
            }
            if (matched == pattern.length) {
                // The cursor lands on the match's first byte, e.g. buffer "abcabd" at position 0
                // and pattern "ab" give position 3.
                position = i;
                break;
            }
        }
        if (matched == pattern.length)
            return true;
        else
            return false;
    }
}

/*
 * Wraps the same stream twice: the FilterInputStream base and a DataInputStream over it. Each
 * DataInput read goes through the DataInputStream, and the byte order of multi-byte values is
 * reversed.
 */
package util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A DataInput over a stream whose numbers are stored little-endian, lowest byte first.
 */
public class LittleEndianDataInputStream extends FilterInputStream implements DataInput
{
    private DataInputStream data;

    public LittleEndianDataInputStream(InputStream in)
    {
        super(in);
        // DataInputStream reads big-endian, which is why the multi-byte readers below reverse its
        // result.
        data = new DataInputStream(in);
    }

    public void readFully(byte[] array) throws IOException
    {
        data.readFully(array);
    }

    public void readFully(byte[] array, int start, int length) throws IOException
    {
        data.readFully(array, start, length);
    }

    public int skipBytes(int amount) throws IOException
    {
        return data.skipBytes(amount);
    }

    public boolean readBoolean() throws IOException
    {
        return data.readBoolean();
    }

    public byte readByte() throws IOException
    {
        return data.readByte();
    }

    public int readUnsignedByte() throws IOException
    {
        return data.readUnsignedByte();
    }

    public short readShort() throws IOException
    {
        // Bytes 34 12 read big-endian as 0x3412, and reversing gives 0x1234.
        return Short.reverseBytes(data.readShort());
    }

    public int readUnsignedShort() throws IOException
    {
        // The mask drops sign extension, so bytes FF FF give 65535 rather than -1.
        return readShort() & 0xffff;
    }

    public char readChar() throws IOException
    {
        return Character.reverseBytes(data.readChar());
    }

    public int readInt() throws IOException
    {
        return Integer.reverseBytes(data.readInt());
    }

    public long readLong() throws IOException
    {
        return Long.reverseBytes(data.readLong());
    }

    public float readFloat() throws IOException
    {
        // The float's bits come from the already reversed int, so the float is little-endian as
        // well.
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException
    {
        return Double.longBitsToDouble(readLong());
    }

    public String readLine() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public String readUTF() throws IOException
    {
        // The length prefix is read as DataInputStream reads it, big-endian, with no reversal.
        return data.readUTF();
    }
}

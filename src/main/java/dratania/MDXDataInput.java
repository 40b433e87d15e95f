/*
 * Wraps a DataInput with a byte budget. Every read charges the budget before it reads, and throws
 * an EOFException named after the sub-stream when the read would exceed it. A negative budget
 * means no counting. Sub-views wrap their parent, so one byte read is charged at every level of
 * nesting. It also adds helpers for four-byte tags, tag-plus-count headers and fixed-width
 * strings.
 */
package dratania;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A generic data input handler that counts off bytes until an EOF occurs.
 *
 */
public class MDXDataInput implements DataInput
{
	private DataInput source;
	private String name;
	private int remaining;

	/**
	 * Create an data input object for a data input over a given length.
	 *
	 * @param source The data input to filter
	 * @param name The name of the sub-stream for exceptions
	 * @param remaining The number of bytes to read before EOFException. If
	 *  negative, no ending counting will occur.
	 */
	public MDXDataInput(DataInput source, String name, int remaining)
	{
		this.source = source;
		this.name = name;
		this.remaining = remaining;
	}

	private void dec(int amount) throws IOException
	{
		// A negative budget means the input is uncounted.
		if (remaining < 0)
			return;
		remaining -= amount;
		if (remaining < 0)
		{
			// The budget is set to zero before the throw, so loops that test getRemaining() > 0
			// stop. Nothing is read from the source on an overrun.
			remaining = 0;
			throw new EOFException(name);
		}
	}

	public boolean readBoolean() throws IOException
	{
		dec(1);
		return source.readBoolean();
	}

	public byte readByte() throws IOException
	{
		dec(1);
		return source.readByte();
	}

	public char readChar() throws IOException
	{
		dec(2);
		return source.readChar();
	}

	public double readDouble() throws IOException
	{
		dec(8);
		return source.readDouble();
	}

	public float readFloat() throws IOException
	{
		dec(4);
		return source.readFloat();
	}

	public void readFully(byte[] array, int start, int length) throws IOException
	{
		dec(length);
		source.readFully(array, start, length);
	}

	public void readFully(byte[] array) throws IOException
	{
		dec(array.length);
		source.readFully(array);
	}

	public int readInt() throws IOException
	{
		dec(4);
		return source.readInt();
	}

	public String readLine() throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public long readLong() throws IOException
	{
		dec(8);
		return source.readLong();
	}

	public short readShort() throws IOException
	{
		dec(2);
		return source.readShort();
	}

	public int readUnsignedByte() throws IOException
	{
		dec(1);
		return source.readUnsignedByte();
	}

	public int readUnsignedShort() throws IOException
	{
		dec(2);
		return source.readUnsignedShort();
	}

	public String readUTF() throws IOException
	{
		return DataInputStream.readUTF(this);
	}

	public int skipBytes(int amt) throws IOException
	{
		// The skip is capped at the budget, so Integer.MAX_VALUE skips exactly to the end. An
		// uncounted input stays negative after the subtraction.
		if (amt > remaining && remaining >= 0)
			amt = remaining;
		amt = source.skipBytes(amt);
		remaining -= amt;
		return amt;
	}

	public String readID() throws IOException
	{
		char[] text = new char[4];
		try
		{
			// EOF on the first byte gives null, which marks a clean end; EOF on any later byte of
			// the tag is thrown.
			text[0] = (char) readUnsignedByte();
		}
		catch (EOFException ok)
		{
			return null;
		}
		text[1] = (char) readUnsignedByte();
		text[2] = (char) readUnsignedByte();
		text[3] = (char) readUnsignedByte();
		return new String(text);
	}

	public void readID(String id) throws IOException
	{
		if (!id.equals(readID()))
			throw new IOException("Expected " + id);
	}

	public int readIDSize(String id) throws IOException
	{
		if (!id.equals(readID()))
			throw new IOException("Expected " + id);
		return readInt();
	}

	public String readString(int length) throws IOException
	{
		byte[] data = new byte[length];
		readFully(data);
		int last = -1;
		// All length bytes are consumed, but the text stops at the first zero byte, so "abc"
		// followed by zero bytes in an 80-byte field gives "abc".
		while (++last < length && data[last] != 0)
			;
		return new String(data, 0, last, "US-ASCII");
	}

	public int getRemaining()
	{
		return remaining;
	}
}

package com.landavex.heehaw.helpers;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts bytes written through this stream. Bytes written straight to the wrapped stream are not
 * counted.
 */
public class CountingOutputStream extends FilterOutputStream
{
	protected int bytesWritten;

	public CountingOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Writes the passed byte to the underlying stream and increments the byte counter.
	 */
	@Override
	public void write(int b) throws IOException {
		out.write(b);
		bytesWritten++;
	}

	/**
	 * Writes the byte array to the underlying stream and increments the byte counter.
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
		bytesWritten += len;
	}

	/**
	 * Writes an unsigned 16-bit short in little-Endian format
	 */
	public void writeShort(int b) throws IOException
	{
		// Low byte first, so 0x1234 is written as 0x34 then 0x12. Bits above 16 are dropped.
		out.write(b & 0xFF);
		out.write((b >>> 8) & 0xFF);
		bytesWritten += 2;
	}

}

/*
 * Circular byte buffer of 2048 bytes with separate write and read positions plus a saved read
 * position for rewinding. ringWrite wraps at the end and caps size at the capacity; ringRead
 * returns at most the stored byte count. keepReadPoint saves the read position and count, and
 * restoreReadPoint returns to them, so a caller can parse ahead and retry when data is incomplete.
 */
package com.lannovio.obusdk.manage;

public class RingBuf
{
	private int max = 2048;
	private byte[] buffer;
	private int size;
	private int writePointer;
	private int readPointer;
	private int keepReadPointer;
	private int keepSize;

	public RingBuf()
	{
		this.buffer = new byte[this.max];
		this.size = 0;
		this.writePointer = 0;
		this.readPointer = 0;
		this.keepReadPointer = 0;
		this.keepSize = 0;
	}

	public void initRing()
	{
		this.size = 0;
		this.writePointer = 0;
		this.readPointer = 0;
		this.keepReadPointer = 0;
		this.keepSize = 0;
	}

	public void ringWrite(byte[] data, int start, int len)
	{
		if ((data == null) || (len == 0))
		{
			return;
		}
		// Because of >=, a write ending exactly at max wraps writePointer to 0; len must not
		// exceed max.
		if (this.writePointer + len >= this.max)
		{
			int temp = this.max - this.writePointer;
			System.arraycopy(data, start, this.buffer, this.writePointer, temp);

			System.arraycopy(data, start + temp, this.buffer, 0, len - temp);
			this.writePointer = (len - temp);
		}
		else
		{
			System.arraycopy(data, start, this.buffer, this.writePointer, len);

			this.writePointer += len;
		}
		this.size += len;
		if (this.size > this.max)
		{
			this.size = this.max;
		}
		// keepSize grows with each write, so a later restore also covers bytes written after
		// keepReadPoint.
		this.keepSize += len;
		if (this.keepSize > this.max)
		{
			this.keepSize = this.max;
		}
	}

	public int ringSize()
	{
		return this.size;
	}

	public int ringRead(byte[] data, int start, int len)
	{
		if ((data == null) || (len == 0))
		{
			return 0;
		}
		if (len > this.size)
		{
			len = this.size;
		}
		if (this.readPointer + len >= this.max)
		{
			int temp = this.max - this.readPointer;
			System.arraycopy(this.buffer, this.readPointer, data, start, temp);

			System.arraycopy(this.buffer, 0, data, start + temp, len - temp);

			this.readPointer = (len - temp);
		}
		else
		{
			System.arraycopy(this.buffer, this.readPointer, data, start, len);

			this.readPointer += len;
		}
		this.size -= len;

		return len;
	}

	public void keepReadPoint()
	{
		this.keepReadPointer = this.readPointer;
		this.keepSize = this.size;
	}

	public void restoreReadPoint()
	{
		this.readPointer = this.keepReadPointer;
		this.size = this.keepSize;
	}
}

/*
 * Fixed-size ring of bytes: WebSocketConnection writes each binary frame in and its readers take
 * bytes out in arrival order. Reads and writes wrap around the end of the array; the caller locks.
 */
package com.dorrerio.commons.agent.impl;

import java.nio.BufferOverflowException;

public class CircularByteBuffer
{
  private final byte[] buffer;
  private int readIndex = 0;
  private int writeIndex = 0;
  private int size = 0;

  public CircularByteBuffer(int capacity)
  {
    buffer = new byte[capacity];
  }

  /**
   * Adds length bytes from data at offset, or none at all where they do not fit.
   */
  public void write(byte[] data, int offset, int length)
  {
    if (length > buffer.length - size)
      throw new BufferOverflowException();

    int first = Math.min(length, buffer.length - writeIndex);
    System.arraycopy(data, offset, buffer, writeIndex, first);
    System.arraycopy(data, offset + first, buffer, 0, length - first);
    writeIndex = (writeIndex + length) % buffer.length;
    size += length;
  }

  /**
   * Moves up to length bytes into data at offset and returns how many were moved.
   */
  public int read(byte[] data, int offset, int length)
  {
    int count = Math.min(length, size);
    int first = Math.min(count, buffer.length - readIndex);
    System.arraycopy(buffer, readIndex, data, offset, first);
    System.arraycopy(buffer, 0, data, offset + first, count - first);
    readIndex = (readIndex + count) % buffer.length;
    size -= count;
    return count;
  }

  public int getFreeSpace()
  {
    return buffer.length - size;
  }

  public boolean isEmpty()
  {
    return size == 0;
  }

  public int getReadIndex()
  {
    return readIndex;
  }

  public int getWriteIndex()
  {
    return writeIndex;
  }

  public void reset()
  {
    readIndex = 0;
    writeIndex = 0;
    size = 0;
  }
}

/*
 * Holds the text frames WebSocketConnection receives until its readers take them out, as whole
 * lines or as runs of chars. It keeps at most capacity chars; the caller locks.
 */
package com.dorrerio.commons.agent.impl;

import java.nio.BufferOverflowException;

public class StringBuilderWrapper
{
  private final StringBuilder builder = new StringBuilder();
  private final int capacity;

  public StringBuilderWrapper(int capacity)
  {
    this.capacity = capacity;
  }

  public void append(String text)
  {
    if (builder.length() + text.length() > capacity)
      throw new BufferOverflowException();

    builder.append(text);
  }

  public boolean isEmpty()
  {
    return builder.length() == 0;
  }

  /**
   * Gives and removes the text before the first '\n', or null while no whole line is held.
   */
  public String readResponseLine()
  {
    int end = builder.indexOf("\n");
    if (end < 0)
      return null;

    String line = builder.substring(0, end);
    builder.delete(0, end + 1);
    return line;
  }

  /**
   * Moves up to length chars into message at offset and returns how many were moved.
   */
  public int readResponse(char[] message, int offset, int length)
  {
    int count = Math.min(length, builder.length());
    builder.getChars(0, count, message, offset);
    builder.delete(0, count);
    return count;
  }

  public void emptyBuffer()
  {
    builder.setLength(0);
  }

  @Override
  public String toString()
  {
    return builder.toString();
  }
}

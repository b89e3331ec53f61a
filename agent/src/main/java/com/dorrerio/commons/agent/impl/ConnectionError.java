/*
 * The faults a connection reports through ConnectionException.
 */
package com.dorrerio.commons.agent.impl;

public enum ConnectionError
{
  ALREADY_CONNECTED__EXCEPTION,
  ASYNCHRONOUS_CLOSE_EXCEPTION,
  CLOSED_BY_INTERRUPT_EXCEPTION,
  CLOSED_CHANNEL_EXCEPTION,
  CONNECTION_PENDING__EXCEPTION,
  ILLEGAL_ARGUMENT_EXCEPTION,
  INDEX_OUT_OF_BOUNDS_EXCEPTION,
  INTERRUPTED_EXCEPTION,
  IO_ERROR,
  NOT_CONNECTED,
  NOT_YET_CONNECTED,
  NULL_POINTER_EXCEPTION,
  SECURITY_EXCEPTION,
  SOCKET_EXCEPTION,
  SOCKET_TIME_OUT,
  STRING_INDEX_OUT_OF_BOUNDS_EXCEPTION,
  UNKNOWN_HOST,
  UNRESOLVED_ADDRESS_EXCEPTION,
  UNSUPPORTED_ADDRESSTYPE_EXCEPTION,
  UNSUPPORTED_METHOD_EXCEPTION;

  /**
   * Returns the constant of that name, or null where none has it.
   */
  public static ConnectionError getValue(String name)
  {
    for (ConnectionError error : values())
    {
      if (error.name().equals(name))
        return error;
    }
    return null;
  }
}

/*
 * Checked exception of every connection call; the ConnectionError it is given leads its message.
 */
package com.dorrerio.commons.agent.impl;

public class ConnectionException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ConnectionException(String message)
  {
    super(message);
  }

  public ConnectionException(ConnectionError error)
  {
    super(String.valueOf(error));
  }

  public ConnectionException(ConnectionError error, String message)
  {
    super(error + " : " + message);
  }

  public ConnectionException(ConnectionError error, String message, Throwable cause)
  {
    super(error + " : " + message, cause);
  }
}

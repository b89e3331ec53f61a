/*
 * Logger of the message protocol: the connection Logger plus message-level calls. The library's
 * caller hands it in.
 */
package com.dorrerio.commons.messages;

import com.dorrerio.commons.agent.api.Logger;

public interface MessageLogger extends Logger
{
  void logMessageError(String className, String method, String msg);

  void logMessageError(String className, String method, String msg, Throwable t);

  void logMessageDebug(String className, String method, String msg);

  void logMessageTrace(String className, String method, String msg);
}

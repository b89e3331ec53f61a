/*
 * Logging contract that the connections, the message protocol, the HTTP helpers and the
 * autodiscovery agent write through. The library's caller hands in the implementation; each call
 * names the class and the method that logs.
 */
package com.dorrerio.commons.agent.api;

public interface Logger
{
  void info(String className, String method, String msg);

  void debug(String className, String method, String msg);

  void trace(String className, String method, String msg);

  void logAlways(String className, String method, String msg);

  void error(String className, String method, String msg);

  void error(String className, String method, String msg, Throwable t);
}

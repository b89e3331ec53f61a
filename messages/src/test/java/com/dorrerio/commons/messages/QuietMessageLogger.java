/*
 * Gives the message tests a MessageLogger with no output: each of its ten methods has an empty
 * body, so any logging done during encode, decode or socket work is thrown away and test output
 * stays clean.
 */
package com.dorrerio.commons.messages;

/** Test logger that drops everything it is given. */
class QuietMessageLogger implements MessageLogger
{
  public void info(String className, String method, String msg) {}
  public void debug(String className, String method, String msg) {}
  public void trace(String className, String method, String msg) {}
  public void logAlways(String className, String method, String msg) {}
  public void error(String className, String method, String msg) {}
  public void error(String className, String method, String msg, Throwable t) {}
  public void logMessageError(String className, String method, String msg) {}
  public void logMessageError(String className, String method, String msg, Throwable t) {}
  public void logMessageDebug(String className, String method, String msg) {}
  public void logMessageTrace(String className, String method, String msg) {}
}

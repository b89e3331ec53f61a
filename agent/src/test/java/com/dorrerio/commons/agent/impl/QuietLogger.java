/*
 * Logger for tests that do not check log output: each of its six methods has an empty body, so
 * connections under test can log through it.
 */
package com.dorrerio.commons.agent.impl;

import com.dorrerio.commons.agent.api.Logger;

/** Test logger that drops everything it is given. */
class QuietLogger implements Logger
{
  /**
   * Every method has an empty body, so nothing is buffered and no call can fail.
   */
  public void info(String className, String method, String msg) {}
  public void debug(String className, String method, String msg) {}
  public void trace(String className, String method, String msg) {}
  public void logAlways(String className, String method, String msg) {}
  public void error(String className, String method, String msg) {}
  public void error(String className, String method, String msg, Throwable t) {}
}

/*
 * Prints each log call to standard output as LEVEL|class|method|message, and ADTester passes it to
 * AutoDiscoveryManager. The variants that take a Throwable also print its stack trace to standard
 * error, so that output may interleave with the message line.
 */
package com.dorrerio.commons.autodiscovery.test;

import com.dorrerio.commons.agent.api.Logger;

class TestLogger implements Logger {

	public void info(String className, String method, String msg) {
		System.out.println("INFO|" + className + "|" + method + "|" + msg);
	}

  @Override
  public void debug(String className, String method, String msg) {
    System.out.println("DEBUG|" + className + "|" + method + "|" + msg);
    
  }

  @Override
  public void logAlways(String className, String method, String msg) {
    // Uses the INFO prefix, so these lines cannot be told apart from info output.
    System.out.println("INFO|" + className + "|" + method + "|" + msg);
    
  }

	public void warn(String className, String method, String msg) {
		System.out.println("WARN|" + className + "|" + method + "|" + msg);
	}

	public void warn(String className, String method, String msg, Throwable t) {
		System.out.println("WARN|" + className + "|" + method + "|" + msg);
		// If t is null, the message line is printed first and then a NullPointerException is
		// thrown.
		t.printStackTrace();
	}

	@Override
	public void error(String className, String method, String msg) {
		System.out.println("ERROR|" + className + "|" + method + "|" + msg);
	}

	@Override
	public void error(String className, String method, String msg, Throwable t) {
		System.out.println("ERROR|" + className + "|" + method + "|" + msg);
		t.printStackTrace();
	}

	public void trace(String className, String method, String msg) {
		System.out.println("TRACE|" + className + "|" + method + "|" + msg);
	}

	/**
	 * Returns 0 every time, and debug and trace never check a level, so they always print.
	 */
	public byte getDebugLevel() {
		return 0;
	}
}

package com.dorrerio.commons.autodiscovery.test;

import com.dorrerio.commons.agent.api.Logger;

class TestLogger implements Logger {

	public void info(String where, String className, String msg) {
		System.out.println("INFO|" + where + "|" + className + "|" + msg);
	}

  @Override
  public void debug(String where, String className, String msg) {
    System.out.println("DEBUG|" + where + "|" + className + "|" + msg);
    
  }

  @Override
  public void logAlways(String where, String className, String msg) {
    System.out.println("INFO|" + where + "|" + className + "|" + msg);
    
  }

	public void warn(String where, String className, String msg) {
		System.out.println("WARN|" + where + "|" + className + "|" + msg);
	}

	public void warn(String where, String className, String msg, Throwable t) {
		System.out.println("WARN|" + where + "|" + className + "|" + msg);
		t.printStackTrace();
	}

	@Override
	public void error(String where, String className, String msg) {
		System.out.println("ERROR|" + where + "|" + className + "|" + msg);
	}

	@Override
	public void error(String where, String className, String msg, Throwable t) {
		System.out.println("ERROR|" + where + "|" + className + "|" + msg);
		t.printStackTrace();
	}

	public void trace(String where, String className, String msg) {
		System.out.println("TRACE|" + where + "|" + className + "|" + msg);
	}

	public byte getDebugLevel() {
		return 0;
	}
}

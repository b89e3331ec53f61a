package com.dorrerio.commons.autodiscovery;

import com.dorrerio.commons.agent.api.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test logger that keeps every line it is given, so a test can wait for one. */
class RecordingLogger implements Logger
{
  final List<String> lines = new CopyOnWriteArrayList<String>();

  public void info(String className, String method, String msg) { lines.add("INFO|" + className + "|" + msg); }
  public void debug(String className, String method, String msg) { lines.add("DEBUG|" + className + "|" + msg); }
  public void trace(String className, String method, String msg) { lines.add("TRACE|" + className + "|" + msg); }
  public void logAlways(String className, String method, String msg) { lines.add("INFO|" + className + "|" + msg); }
  public void error(String className, String method, String msg) { lines.add("ERROR|" + className + "|" + msg); }
  public void error(String className, String method, String msg, Throwable t) { lines.add("ERROR|" + className + "|" + msg + t); }

  /** Waits up to ten seconds for a line that holds every one of the parts. */
  boolean waitFor(String... parts) throws InterruptedException
  {
    for (int i = 0; i < 100; i++)
    {
      for (String line : lines)
      {
        boolean all = true;
        for (String part : parts)
          all &= line.contains(part);
        if (all)
          return true;
      }
      Thread.sleep(100);
    }
    return false;
  }
}

/*
 * Runs AutoDiscoveryManager end to end on rule files written into a temp directory, against real
 * processes whose command lines look like the ones the monitors match. Assertions go through
 * RecordingLogger, polling for a log line that contains every given part. Each test stops
 * discovery and kills its process afterwards.
 */
package com.dorrerio.commons.autodiscovery;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoDiscoveryTest
{
  @TempDir
  Path dir;

  private final RecordingLogger logger = new RecordingLogger();
  /**
   * JUnit makes a new instance for each test, so every test gets its own manager and log.
   */
  private final AutoDiscoveryManager manager = new AutoDiscoveryManager(logger);
  private Process tomcat;

  @AfterEach
  void stop()
  {
    manager.stopAutoDiscovery();
    if (tomcat != null)
      tomcat.destroy();
  }

  private String ruleFile(String content) throws Exception
  {
    Path file = dir.resolve("autodiscovery_config.json");
    Files.writeString(file, content);
    return file.toString();
  }

  private void startTomcatLookalike() throws Exception
  {
    // exec replaces the shell with sleep, so the process has the pid returned by tomcat.pid(); -a
    // makes its argv[0] the Tomcat-like command line.
    tomcat = new ProcessBuilder("bash", "-c", "exec -a \"java -Dcatalina.base=/a -Dcatalina.home=/b\" sleep 60").start();
  }

  private void run(String configFile)
  {
    manager.setProperties(configFile, true, 200);
    manager.startAutoDiscovery();
  }

  @Test
  void logsTheProcessThatAMonitorRecognises() throws Exception
  {
    startTomcatLookalike();
    run(ruleFile("{\"monitor-rule\":[{\"className\":\"com.dorrerio.commons.autodiscovery.monitors.Tomcat\"}]}"));

    // The comma after the pid keeps a longer pid that starts with the same digits from matching.
    assertTrue(logger.waitFor("Adding data in sendMap", "pid=" + tomcat.pid() + ",", "TOMCAT IS RUNNING."), logger.lines.toString());
  }

  @Test
  void aRuleWhoseClassCannotBeLoadedLeavesTheOtherRulesAndLaterCyclesRunning() throws Exception
  {
    // The unloadable class comes first; the cycle must still reach its sleep log line.
    run(ruleFile("{\"monitor-rule\":[{\"className\":\"no.such.Monitor\"},"
        + "{\"className\":\"com.dorrerio.commons.autodiscovery.monitors.Tomcat\"}]}"));
    assertTrue(logger.waitFor("DEBUG|AutoDiscoveryAgent|sleeping for"), logger.lines.toString());

    // Started only after the first cycle, so it can only be found by a later one.
    startTomcatLookalike();
    assertTrue(logger.waitFor("Adding data in sendMap", "pid=" + tomcat.pid() + ",", "TOMCAT IS RUNNING."), logger.lines.toString());
  }

  @Test
  void onWindowsTheProcessListOfTheJdkIsScanned() throws Exception
  {
    String osName = AutoDiscoveryManager.osName;
    // osName is a static field, so it is swapped here and restored in finally for the other tests.
    AutoDiscoveryManager.osName = "windows 11";
    try
    {
      // "; true" keeps bash from exec-ing sleep, so the bash process stays with pid tomcat.pid();
      // the words after the script become its $0 and arguments.
      tomcat = new ProcessBuilder("bash", "-c", "sleep 60; true", "tomcat", "-Dcatalina.base=/a", "-Dcatalina.home=/b").start();
      run(ruleFile("{\"monitor-rule\":[{\"className\":\"com.dorrerio.commons.autodiscovery.monitors.Tomcat\"}]}"));

      assertTrue(logger.waitFor("Adding data in sendMap", "pid=" + tomcat.pid() + ",", "TOMCAT IS RUNNING."), logger.lines.toString());
      assertTrue(logger.waitFor("WindowsProcessDto [pid=" + tomcat.pid() + ","));
    }
    finally
    {
      AutoDiscoveryManager.osName = osName;
    }
  }

  @Test
  void aDisabledRuleDiscoversNothing() throws Exception
  {
    startTomcatLookalike();
    // The flag is given as the JSON string "true".
    run(ruleFile("{\"monitor-rule\":[{\"className\":\"com.dorrerio.commons.autodiscovery.monitors.Tomcat\",\"isDisable\":\"true\"}]}"));

    // The disabled rule's process still shows up in the noADMap line as pid=command line.
    assertTrue(logger.waitFor("noADMap = ", tomcat.pid() + "=java -Dcatalina.base=/a"));
    // This only fails after the full ten seconds of polling.
    assertFalse(logger.waitFor("Adding data in sendMap"));
  }

  @Test
  void aMissingOrNonJsonRuleFileIsReported() throws Exception
  {
    // A file that does not exist is reported by the manager.
    run(dir.resolve("absent.json").toString());
    assertTrue(logger.waitFor("ERROR|AutoDiscoveryManager|", "absent.json) is not present."));

    // Text that is not JSON is reported twice: first by the helper, then by the agent.
    run(ruleFile("monitor-rule = Tomcat"));
    assertTrue(logger.waitFor("ERROR|AutoDiscoveryHelper|", "is not in JSON format."));
    assertTrue(logger.waitFor("ERROR|AutoDiscoveryAgent|Unable to read config file"));
  }
}

package com.dorrerio.commons.autodiscovery.test;

import com.dorrerio.commons.autodiscovery.AutoDiscoveryManager;

public class ADTester {

  static String configFile = "autodiscovery_config.json"; 
  static int interval = 300000; //default interval is 5min
  
  public static void main(String[] args) {
    TestLogger logger = new TestLogger();
    AutoDiscoveryManager adManager = new AutoDiscoveryManager(logger);
    if(args != null && args.length > 0) {
      configFile = args[0];
      if(args.length > 1) {
        interval = Integer.parseInt(args[1]);
      }
    }
    adManager.setProperties(configFile, true, interval); //You need to pass config file and time interval(default interval is Five min).
    adManager.startAutoDiscovery();
  }
}

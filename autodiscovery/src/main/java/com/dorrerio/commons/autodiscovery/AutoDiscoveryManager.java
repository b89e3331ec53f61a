package com.dorrerio.commons.autodiscovery;

import com.dorrerio.commons.agent.api.Logger;

import java.io.File;

public class AutoDiscoveryManager {

	private static String className = "AutoDiscoveryManager";
	private Logger logger;

	String configFile = System.getProperty("user.dir") + File.separator + "autodiscovery_config.json";
	boolean isRun = true; // set the default value as true
	int interval = (15 * 60 * 1000); // set the default interval as 15 minutes
	private Thread adThread;

	private AutoDiscoveryAgent adAgent;
	public static String osName = System.getProperty("os.name").trim().toLowerCase();

	public AutoDiscoveryManager(Logger logger) {
		this.logger = logger;
	}

	/**
	 * This is the method to set the config file, interval and run flag.
	 * 
	 * @param configFile
	 * @param isRun
	 * @param interval
	 */
	public void setProperties(String configFile, boolean isRun, int interval) {
		logger.logAlways(className, "setProperties",
				"Setting configFile = " + configFile + ", isRun = " + isRun + ", interval = " + interval);

		this.configFile = configFile;
		this.isRun = isRun;
		this.interval = interval;
	}

	/**
	 * This method will start the AutoDiscovery thread.
	 */
	public void startAutoDiscovery() {
		logger.logAlways(className, "startAutoDiscovery", "method called.");
		// check if AutoDiscovery Thread is already running
		if (adThread != null && adThread.isAlive() && !adThread.isInterrupted()) {
			logger.logAlways(className, "startAutoDiscovery",
					"AutoDiscovery Thread is already running. ThreadId = " + adThread.getId());
			return;
		}

		// if autodiscovery_config is not exist then return from here
		if (!isConfigFileExist()) {
			logger.error(className, "startAutoDiscovery",
					"AutoDiscovery config file (" + configFile + ") is not present.");
			return;
		}
		
		adAgent = new AutoDiscoveryAgent(logger, this);
		// create AutoDiscovery Thread
		adThread = new Thread(adAgent, "AutoDiscoveryAgent");

		logger.logAlways(className, "startAutoDiscovery",
				"AutoDiscovery Thread is starting. ThreadId = " + adThread.getId());

		adThread.start();
	}

	/**
	 * This method will stop the AutoDiscovery thread.
	 */
	public void stopAutoDiscovery() {
		logger.logAlways(className, "stopAutoDiscovery", "method called.");

		isRun = false;
		try {
			if (adThread != null && adThread.isAlive()) {
				logger.logAlways(className, "stopAutoDiscovery",
						"Intruppting AutoDiscovery. ThreadId = " + adThread.getId());
				adThread.interrupt();
			}

		} catch (Exception e) {
			logger.error(className, "stopAutoDiscovery", "Caught Exception:", e);
		} finally {
			adThread = null;
			if(adAgent != null)
				adAgent.clearDataStructure();
			adAgent = null;
		}

	}

	/**
	 * This method will check for config file existence.
	 * 
	 * @return true if config file exist else return false
	 */
	boolean isConfigFileExist() {
		logger.logAlways(className, "isConfigFileExist", "method called.");

		try {
			File file = new File(configFile);
			return file.exists(); // Returns true if file exists
		} catch (Exception e) {
			logger.error(className, "isConfigFileExist", "Caught Exception:", e);
		}
		return false;
	}
}

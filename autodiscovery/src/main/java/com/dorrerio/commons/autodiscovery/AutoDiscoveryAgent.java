/*
 * Runs as the body of the auto-discovery thread. It picks a Windows or Linux helper once, then
 * loops while the manager's isRun flag stays true. Each pass reloads the JSON config when its
 * modification time has advanced and reads the running processes. It instantiates each enabled
 * monitor-rule class by reflection, so the helper can collect discovered processes into its send
 * map. It then computes the undiscovered and gone PIDs, folds them into adMap and noADMap, and
 * sleeps for the manager's interval. A failed config read or any exception ends the thread.
 */
package com.dorrerio.commons.autodiscovery;

import com.dorrerio.commons.agent.api.Logger;
import com.dorrerio.commons.autodiscovery.dto.RuleDto;
import com.dorrerio.commons.autodiscovery.helper.LinuxHelper;
import com.dorrerio.commons.autodiscovery.helper.WindowsHelper;
import com.dorrerio.commons.autodiscovery.monitors.ADMonitorModel;

import java.io.File;

public class AutoDiscoveryAgent implements Runnable {

	private static String className = "AutoDiscoveryAgent";
	Logger logger;
	AutoDiscoveryManager adManager;
	AutoDiscoveryHelper adHelper;
	/**
	 * Starting at 0 makes the first check of an existing file with a positive timestamp count as a
	 * change, which triggers the initial config load.
	 */
	long configFileLastModificationTime = 0L;

	public AutoDiscoveryAgent(Logger logger, AutoDiscoveryManager adManager) {
		this.logger = logger;
		this.adManager = adManager;
	}

	public void run() {
		logger.logAlways(className, "run", "AutoDiscovery Thread started.");

		adHelper = getADHelper();

		// isRun is re-read only between passes; stopAutoDiscovery also interrupts the thread, so a
		// sleeping pass ends through the exception path below.
		while (adManager.isRun) {
			ADMonitorModel monitorRuleObj;

			try {
				// check for new config file
				if (isConfigFileModified()) {
					logger.logAlways(className, "run", "Config file modified at " + configFileLastModificationTime);

					if (!adHelper.readConfigFile(adManager.configFile)) {
						logger.error(className, "run", "Unable to read config file = " + adManager.configFile);
						// Returning here ends the thread without clearing the helper's maps,
						// unlike the exception path.
						return;
					}
				}

				// read proc
				logger.debug(className, "run", "Going to read proc.");
				adHelper.readProc();

				// check for monitor-rules
				if (adHelper.monitorRuleList != null) {
					logger.debug(className, "run", "loading monitorRuleList.");

					for (RuleDto rule : adHelper.monitorRuleList) {
						// Disabled rules are skipped before their class is loaded, so an
						// unloadable class on a disabled rule causes no error.
						if (rule.isDisable()) {
							continue;
						}

						logger.debug(className, "run", "loading monitorRuleList.className = " + rule.getClassName());

						// a rule whose class cannot be loaded is skipped, the others still run
						try {
							// load the custom class
							monitorRuleObj = (ADMonitorModel) Class.forName(rule.getClassName()).newInstance();
							// collect process info for this monitor-rule into sendMap
							adHelper.fillMonitorRuleDataToMap(monitorRuleObj);
						} catch (Exception e) {
							logger.error(className, "run", "Unable to load monitor-rule class = " + rule.getClassName(), e);
						}
					}
				}

				// Process and container rules are only logged here; no collection step runs for
				// them in this loop.
				if (adHelper.processRuleList != null) {
					logger.debug(className, "run", "loading processRuleList.");
				}

				if (adHelper.containerRuleList != null) {
					logger.debug(className, "run", "loading containerRuleList.");
				}

				// fill the noADMap map for running processes
				// with full commands which did not have AD for the monitor
				// rules defined in config file
				adHelper.fillNoADMap();

				// get deleted pid from configuration and fill in pid in an
				// deleteMap map
				adHelper.fillDeletePidMap();

				// updateADMap reads sendMap and deleteMap, which are filled above, and then clears
				// both, so it must run after fillDeletePidMap.
				adHelper.updateADMap();
				adHelper.updateNoADMap();

				// sleep for adManager.interval
				logger.debug(className, "run", "sleeping for " + (adManager.interval / 60000) + " minutes.");
				// The interval is in milliseconds, and the log line uses integer division: the
				// default 900000 logs as 15 minutes, while 90000 logs as 1.
				Thread.sleep(adManager.interval);
			} catch (Exception e) {
				logger.error(className, "run", "Caught Exception:", e);
				clearDataStructure();
				return;
			}
		}
	}

	/**
	 * Returns true only when lastModified exceeds the stored time, and stores the new time.
	 * Example: with a stored 0 and a file time of 1000 it returns true; the next pass with 1000
	 * returns false. A missing file or an exception gives false, so the loaded rules stay in use.
	 */
	boolean isConfigFileModified() {
		logger.debug(className, "isConfigFileModified",
				"Checking for config file = " + adManager.configFile + ", timestamp = " + System.currentTimeMillis());

		boolean isConfigFileModified = false;
		try {
			File configFile = new File(adManager.configFile);
			if (configFile.exists()) {
				long configFileCurrentModificationTime = configFile.lastModified();

				if (configFileCurrentModificationTime > configFileLastModificationTime) {
					configFileLastModificationTime = configFileCurrentModificationTime;
					isConfigFileModified = true;
				}
			}
		} catch (Exception e) {
			logger.error(className, "isConfigFileModified", "Caught Exception:", e);
		}

		return isConfigFileModified;
	}

	private AutoDiscoveryHelper getADHelper() {

		logger.logAlways(className, "getADHelper", "OS = " + AutoDiscoveryManager.osName);
		// osName is trimmed and lowercased, so startsWith("win") matches any name beginning with
		// "Windows"; every other OS gets LinuxHelper.
		if (AutoDiscoveryManager.osName.startsWith("win")) {
			return new WindowsHelper(logger);
		} else {
			return new LinuxHelper(logger);
		}
	}

	void clearDataStructure() {
		logger.logAlways(className, "clearDataStructure", "method called.");

		// adHelper is null if the thread never reached getADHelper, for example when stop is
		// called before run begins.
		if(adHelper == null)
			return;
		
		if (adHelper.procMap != null) {
			adHelper.procMap.clear();
			adHelper.procMap = null;
		}

		if (adHelper.adMap != null) {
			adHelper.adMap.clear();
			adHelper.adMap = null;
		}

		if (adHelper.noADMap != null) {
			adHelper.noADMap.clear();
			adHelper.noADMap = null;
		}

		if (adHelper.sendMap != null) {
			adHelper.sendMap.clear();
			adHelper.sendMap = null;
		}

		if (adHelper.deleteMap != null) {
			adHelper.deleteMap.clear();
			adHelper.deleteMap = null;
		}

		if (adHelper.runningPIDMap != null) {
			adHelper.runningPIDMap.clear();
			adHelper.runningPIDMap = null;
		}
		
		if (adHelper.monitorRuleList != null) {
			adHelper.monitorRuleList.clear();
			adHelper.monitorRuleList = null;
		}

		if (adHelper.processRuleList != null) {
			adHelper.processRuleList.clear();
			adHelper.processRuleList = null;
		}

		if (adHelper.containerRuleList != null) {
			adHelper.containerRuleList.clear();
			adHelper.containerRuleList = null;
		}
	}

}

package com.dorrerio.commons.autodiscovery;

import com.dorrerio.commons.agent.api.Logger;
import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;
import com.dorrerio.commons.autodiscovery.dto.RuleDto;
import com.dorrerio.commons.autodiscovery.monitors.ADMonitorModel;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public abstract class AutoDiscoveryHelper implements AutoDiscoveryConstants {

	private static String className = "AutoDiscoveryHelper";
	protected Logger logger;

	// key -> running processes PIDs, value -> full command
	protected HashMap<String, String> runningPIDMap = new HashMap<String, String>();

	// key -> running processes PIDs, value -> ProcessDto
	protected HashMap<String, ProcessDto> procMap = new HashMap<String, ProcessDto>();

	// key -> prev AD process PIDs, value -> full command
	protected HashMap<String, String> adMap = new HashMap<String, String>();

	// key -> running processes PIDs, value -> full command
	// fill common processes which did not have AD for monitor-rule defined in
	// config file
	protected HashMap<String, String> noADMap = new HashMap<String, String>();

	// key -> running processes PIDs, value -> DiscoveredProcessInfoDto
	protected HashMap<String, DiscoveredProcessInfoDto> sendMap = new HashMap<String, DiscoveredProcessInfoDto>();

	// key -> running processes PIDs, value -> full command
	protected HashMap<String, String> deleteMap = new HashMap<String, String>();

	protected List<RuleDto> monitorRuleList = null;
	protected List<RuleDto> processRuleList = null;
	protected List<RuleDto> containerRuleList = null;

	public AutoDiscoveryHelper(Logger logger) {
		this.logger = logger;
	}

	/*
	 * This method is OS specific. It will read the proc and get the list of
	 * running processes. For each process it will fill the appropriate data
	 * structures.
	 */
	protected abstract void readProc();

	/**
	 * Check if the pid is valid.
	 * 
	 * @return true if pid is valid else return false.
	 */
	protected boolean isPidValid(String pid) {

		try {
			Integer.parseInt(pid);
			return true;
		} catch (NumberFormatException nfe) {
		}

		return false;
	}

	/**
	 * It will read the config file in JSON format and will fill appropriate
	 * data structures.
	 * 
	 * @return true if the config file was read, else false
	 */
	public boolean readConfigFile(String configFile) {
		logger.debug(className, "readConfigFile", "Reading config file = " + configFile);

		try {
			JSONParser parser = new JSONParser();
			JSONObject json = null;

			try (FileReader reader = new FileReader(configFile)) {
				json = (JSONObject) parser.parse(reader);
				logger.debug(className, "readConfigFile", "config file content = " + json);
			} catch (Exception e) {
				logger.error(className, "readConfigFile", "Config file (" + configFile + ") is not in JSON format.");
				return false;
			}

			// fill monitor rules
			JSONArray monitorRuleJson = (JSONArray) json.get(MONITOR_RULE);
			if (monitorRuleJson != null && monitorRuleJson.size() > 0) {
				if (monitorRuleList == null) {
					monitorRuleList = new ArrayList<RuleDto>();
				}

				logger.debug(className, "readConfigFile", "monitorRuleJson size = " + monitorRuleJson.size());

				fillRuleList(monitorRuleJson, monitorRuleList);

				logger.debug(className, "readConfigFile", "monitorRuleList = " + monitorRuleList);
			}

			// fill process rules
			JSONArray processRuleJson = (JSONArray) json.get(PROCESS_RULE);
			if (processRuleJson != null && processRuleJson.size() > 0) {
				if (processRuleList == null) {
					processRuleList = new ArrayList<RuleDto>();
				}

				logger.debug(className, "readConfigFile", "processRuleJson size = " + processRuleJson.size());

				fillRuleList(processRuleJson, processRuleList);

				logger.debug(className, "readConfigFile", "processRuleList = " + processRuleList);
			}

			// fill container rules
			JSONArray containerRuleJson = (JSONArray) json.get(CONTAINER_RULE);
			if (containerRuleJson != null && containerRuleJson.size() > 0) {
				if (containerRuleList == null) {
					containerRuleList = new ArrayList<RuleDto>();
				}

				logger.debug(className, "readConfigFile", "containerRuleJson size = " + containerRuleJson.size());

				fillRuleList(containerRuleJson, containerRuleList);

				logger.debug(className, "readConfigFile", "containerRuleList = " + containerRuleList);
			}
		} catch (Exception e) {
			logger.error(className, "readConfigFile", "Caught Exception:", e);
			return false;
		}

		return true;
	}

	/**
	 * Fill provided rule list.
	 */
	void fillRuleList(JSONArray ruleJson, List<RuleDto> ruleList) {

		try {
			ruleList.clear();
			for (Iterator iter = ruleJson.iterator(); iter.hasNext();) {
				JSONObject json = (JSONObject) iter.next();
				RuleDto rule = new RuleDto();

				// a rule with a field of the wrong form is skipped, the rules after it are kept
				try {
					// enter the key in rule as in config file
					if (json.get(PROCESS_NAME) != null)
						rule.setProcessName((String) json.get(PROCESS_NAME));

					if (json.get(IS_DISABLE) != null)
						rule.setDisable(Boolean.parseBoolean(json.get(IS_DISABLE).toString()));

					if (json.get(ATTRIBUTE_KEY) != null)
						rule.setAttributeKey((String) json.get(ATTRIBUTE_KEY));

					if (json.get(ATTRIBUTE_VALUE) != null)
						rule.setAttributeValue((String) json.get(ATTRIBUTE_VALUE));

					if (json.get(OPERATOR) != null)
						rule.setOperator(Byte.parseByte(json.get(OPERATOR).toString()));

					if (json.get(JAR_PATH) != null)
						rule.setJarName((String) json.get(JAR_PATH));

					if (json.get(CLASS_NAME) != null)
						rule.setClassName((String) json.get(CLASS_NAME));

					ruleList.add(rule);
				} catch (Exception e) {
					logger.error(className, "fillRuleList", "Skipping rule = " + json, e);
				}
			}

		} catch (Exception e) {
			logger.error(className, "fillRuleList", "Caught Exception:", e);
		}
	}

	/*
	 * Method to call custom class methods for fetching process info for
	 * monitor-rule.
	 */
	public void fillMonitorRuleDataToMap(ADMonitorModel monitorRuleObj) {

		try {
			Iterator<Map.Entry<String, ProcessDto>> itr = procMap.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<String, ProcessDto> pair = itr.next();
				String pid = pair.getKey();
				ProcessDto process = pair.getValue();

				// skip processes which are already discovered
				if (process.isChecked()) {
					continue;
				}

				// check if the process can be discovered for this monitor-rule
				boolean isProcessRunning = false;
				try {
					isProcessRunning = monitorRuleObj.isProcessRunning(process, AutoDiscoveryManager.osName);

					// if process is running for this monitor-rule then mark it
					// checked and get its info from the custom class
					if (isProcessRunning) {
						process.setChecked(true);

						// get process info
						DiscoveredProcessInfoDto processInfo = monitorRuleObj.getProcessInfo();

						// adding data inside the map
						logger.debug(className, "fillMonitorRuleDataToMap", "Adding data in sendMap = " + processInfo);
						sendMap.put(pid, processInfo);
					}
				} catch (Exception e) {
					logger.error(className, "fillMonitorRuleDataToMap", "Unable to get info for Process " + process, e);
					continue;
				}
			}
		} catch (Exception e) {
			logger.error(className, "fillMonitorRuleDataToMap", "Caught Exception:", e);
		}
	}

	/*
	 * Method to fill noADMap map.
	 */
	public void fillNoADMap() {

		try {
			// iterator on procMap
			Iterator<Map.Entry<String, ProcessDto>> procMapIterator = procMap.entrySet().iterator();
			while (procMapIterator.hasNext()) {
				Map.Entry<String, ProcessDto> pair = procMapIterator.next();
				String pid = pair.getKey();
				ProcessDto process = pair.getValue();

				// skip processes discovered by a monitor-rule,
				// add the rest in noADMap
				if (process.isChecked()) {
					continue;
				}

				noADMap.put(pid, process.getCmdline());
			}

			logger.debug(className, "fillNoADMap", "noADMap = " + noADMap);
		} catch (Exception e) {
			logger.error(className, "fillNoADMap", "Caught Exception:", e);
		}
	}

	/*
	 * Method to fill deleteMap map. It compares adMap with the running PID
	 * map and fills the deleted PIDs in deleteMap.
	 */
	public void fillDeletePidMap() {

		try {
			// PIDs of adMap which are no longer valid are saved in deleteMap
			Iterator<Map.Entry<String, String>> adMapIterator = adMap.entrySet().iterator();
			while (adMapIterator.hasNext()) {
				Map.Entry<String, String> pair = adMapIterator.next();
				String adMapPid = pair.getKey();
				String adMapCmdline = pair.getValue();

				// check if process is running
				if (runningPIDMap.get(adMapPid) == null) {
					deleteMap.put(adMapPid, adMapCmdline);
					continue;
				}

				// check if process full command is not same as of the command
				// in running PID map for same PID
				// so it means that PID has changed and it is for different
				// process
				if (!runningPIDMap.get(adMapPid).equals(adMapCmdline)) {
					deleteMap.put(adMapPid, adMapCmdline);
				}
			}

			logger.debug(className, "fillDeletePidMap", "deleteMap = " + deleteMap);
		} catch (Exception e) {
			logger.error(className, "fillDeletePidMap", "Caught Exception:", e);
		}
	}

	/*
	 * Method to update adMap map. It adds the processes from sendMap and
	 * removes the processes from deleteMap.
	 */
	public void updateADMap() {

		try {
			// add the process info in data
			Iterator<Map.Entry<String, DiscoveredProcessInfoDto>> sendMapIterator = sendMap.entrySet().iterator();
			while (sendMapIterator.hasNext()) {
				Map.Entry<String, DiscoveredProcessInfoDto> pair = sendMapIterator.next();
				String pid = pair.getKey();
				DiscoveredProcessInfoDto processInfo = pair.getValue();
				adMap.put(pid, processInfo.getCmdline());
			}

			// remove deleted PIDs from adMap
			Iterator<Map.Entry<String, String>> deleteMapIterator = deleteMap.entrySet().iterator();
			while (deleteMapIterator.hasNext()) {
				Map.Entry<String, String> pair = deleteMapIterator.next();
				String pid = pair.getKey();
				adMap.remove(pid);
			}

			logger.debug(className, "updateADMap", "adMap = " + adMap);
		} catch (Exception e) {
			logger.error(className, "updateADMap", "Caught Exception:", e);
		} finally {
			logger.debug(className, "updateADMap", "clear sendMap and deleteMap.");

			sendMap.clear();
			deleteMap.clear();
		}
	}

	/*
	 * Method to update noADMap.
	 */
	public void updateNoADMap() {

		try {
			// check if the pid is still running or not
			// if not then remove from noADMap
			Iterator<Map.Entry<String, String>> noADMapIterator = noADMap.entrySet().iterator();
			while (noADMapIterator.hasNext()) {
				Map.Entry<String, String> pair = noADMapIterator.next();
				String pid = pair.getKey();

				// check if process is running
				if (runningPIDMap.get(pid) == null) {
					noADMapIterator.remove();
				}
			}

			logger.debug(className, "updateNoADMap", "noADMap = " + noADMap);
		} catch (Exception e) {
			logger.error(className, "updateNoADMap", "Caught Exception:", e);
		}
	}

}

package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

/**
 * Contract for one detector: isProcessRunning tests a process and keeps it on a match, and
 * getProcessInfo then reports on that kept process.
 */
public interface ADMonitorModel {

	boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception;

	DiscoveredProcessInfoDto getProcessInfo() throws Exception;
}

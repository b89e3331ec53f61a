/*
 * Recognises a NiFi JVM. A process matches only when its command line holds both the
 * properties-path setting and the main class name and its comm contains java; the parent pid is
 * not checked. The match is stored for getProcessInfo, which must follow a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class ApacheNifi implements ADMonitorModel{
	
	ProcessDto ApacheNifiDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
        if (processDto.getCmdline().contains("nifi.properties.file.path") && processDto.getCmdline().contains("org.apache.nifi.NiFi") && processDto.getComm().contains("java")) {
			this.ApacheNifiDto = processDto;
			return true;
		}
		return false;
	}


	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(ApacheNifiDto.getPid());
		discoveredProcessInfoDto.setCmdline(ApacheNifiDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("APACHENIFIDTO IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

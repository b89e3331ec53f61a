/*
 * Recognises a JBoss process from jboss.home anywhere in its command line. Owner, comm and parent
 * pid are not checked, so a process matches whatever its parent. The match is stored for
 * getProcessInfo, which must follow a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Jboss implements ADMonitorModel {

	ProcessDto jbossDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
		if (processDto.getCmdline().contains("jboss.home")) {
			this.jbossDto = processDto;
			return true;
		}
		return false;
	}

	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(jbossDto.getPid());
		discoveredProcessInfoDto.setCmdline(jbossDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("JBOSS IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

/*
 * Recognises Postgres when comm contains postgres. When several processes pass, the stored one is
 * the last one tested with a true result. getProcessInfo reports that stored process, so it must
 * be called after a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Postgres implements ADMonitorModel {

	ProcessDto postgresDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
		if (processDto.getComm().contains("postgres")) {
			this.postgresDto = processDto;
			return true;
		}
		return false;
	}

	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(postgresDto.getPid());
		discoveredProcessInfoDto.setCmdline(postgresDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("POSTGRES IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

/*
 * Recognises MySQL from the owner name alone: any process whose owner contains mysql matches, for
 * example owner "mysql". The last match is stored, and getProcessInfo reports it, so that call
 * needs a prior true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Mysql implements ADMonitorModel {

	ProcessDto MysqlDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
		if (processDto.getPcsOwner().contains("mysql")) {
			this.MysqlDto = processDto;
			return true;
		}

		return false;
	}

	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(MysqlDto.getPid());
		discoveredProcessInfoDto.setCmdline(MysqlDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("MYSQL IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

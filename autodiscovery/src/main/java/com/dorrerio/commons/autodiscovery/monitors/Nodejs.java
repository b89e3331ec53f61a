/*
 * Recognises Node.js when comm contains node. That accepts the Linux comm "node" with its newline
 * as well as the Windows file name node.exe. The match is stored for getProcessInfo, which must
 * follow a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Nodejs implements ADMonitorModel {

	ProcessDto nodeJsDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
		if (processDto.getComm().contains("node")) {
			this.nodeJsDto = processDto;
			return true;
		}
		return false;
	}

	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(nodeJsDto.getPid());
		discoveredProcessInfoDto.setCmdline(nodeJsDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("NODEJS IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

/*
 * Recognises a Jetty process whose command line contains both jetty.home and jetty.port and whose
 * parent pid is "1". The match is stored in the field, and getProcessInfo reports that stored
 * process, so it needs a prior true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Jetty implements ADMonitorModel{

	ProcessDto JettyDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
      if (processDto.getCmdline().contains("jetty.home") && processDto.getCmdline().contains("jetty.port") && processDto.getPpid().equals("1") ) {
			this.JettyDto = processDto;
			return true;
		}
		return false;
	}


	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(JettyDto.getPid());
		discoveredProcessInfoDto.setCmdline(JettyDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("JETTY IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

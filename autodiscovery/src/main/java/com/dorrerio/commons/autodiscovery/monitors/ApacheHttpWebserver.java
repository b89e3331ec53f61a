/*
 * Recognises an Apache HTTP server process and reports it. isProcessRunning keeps the last
 * matching process in a field. getProcessInfo builds its report from that field, so it must be
 * called after a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class ApacheHttpWebserver implements ADMonitorModel {

	ProcessDto ApacheHttpWebDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {

		// For example, a command line "/usr/sbin/apache2 -k start" with ppid "1" matches, while
		// the same command with any other ppid does not.
		if ((processDto.getCmdline().contains("apache2") || processDto.getCmdline().contains("httpd")) && processDto.getPpid().equals("1")) {
			this.ApacheHttpWebDto = processDto;
			return true;
		}
		return false;
	}

	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {

		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(ApacheHttpWebDto.getPid());
		discoveredProcessInfoDto.setCmdline(ApacheHttpWebDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("APACHEHTTPWEB IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

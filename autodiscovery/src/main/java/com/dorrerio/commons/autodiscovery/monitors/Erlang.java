/*
 * Recognises a process with epmd in both its command line and its comm, erlang in its command
 * line, and parent pid "1", and reports it as Erlang. The match is stored in the field for
 * getProcessInfo, which must be called after a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Erlang implements ADMonitorModel{

	ProcessDto ErlangDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
         if (processDto.getCmdline().contains("epmd") && processDto.getCmdline().contains("erlang") && processDto.getComm().contains("epmd") && processDto.getPpid().equals("1") ) {
			this.ErlangDto = processDto;
			return true;
		}
		return false;
	}

	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(ErlangDto.getPid());
		discoveredProcessInfoDto.setCmdline(ErlangDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("ERLANG IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

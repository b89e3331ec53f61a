/*
 * Recognises a Cassandra node whose command line names the CassandraDaemon class and whose parent
 * pid is "1". A true result stores the process in the field. getProcessInfo reads only that stored
 * process, so call it after a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Cassandra implements ADMonitorModel {

	ProcessDto CassandraDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
		if (processDto.getCmdline().contains("org.apache.cassandra.service.CassandraDaemon") && processDto.getPpid().equals("1")) {
			this.CassandraDto = processDto;
			return true;
		}
		return false;
	}

	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(CassandraDto.getPid());
		discoveredProcessInfoDto.setCmdline(CassandraDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("CASSANDRA IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

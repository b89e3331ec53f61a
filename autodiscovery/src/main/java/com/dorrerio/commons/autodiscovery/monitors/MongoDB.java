/*
 * Recognises a MongoDB server: mongod must appear in both the command line and comm, and the
 * parent pid must be "1". A comm of "mongod" with its trailing newline still passes the contains
 * test. The match is stored for getProcessInfo, which must follow a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class MongoDB implements ADMonitorModel {

	ProcessDto MongoDbDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
		if (processDto.getCmdline().contains("mongod") && processDto.getComm().contains("mongod") && processDto.getPpid().equals("1")) {
			this.MongoDbDto = processDto;
			return true;
		}
		return false;
	}

	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(MongoDbDto.getPid());
		discoveredProcessInfoDto.setCmdline(MongoDbDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("MONGODB IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

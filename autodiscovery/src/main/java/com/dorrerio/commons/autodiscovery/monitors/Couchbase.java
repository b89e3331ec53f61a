/*
 * Recognises a Couchbase process. Its command line must contain couchbase, -home and config_path,
 * its parent pid must be "1", and its owner name must start with couchba; an owner "couchbase"
 * passes. The match is stored for getProcessInfo, which must follow a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Couchbase implements ADMonitorModel{

	ProcessDto CouchbaseDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
         if (processDto.getCmdline().contains("couchbase") && processDto.getCmdline().contains("-home") && processDto.getCmdline().contains("config_path") && processDto.getPpid().equals("1") && processDto.getPcsOwner().startsWith("couchba") ) {
			this.CouchbaseDto = processDto;
			return true;
		}
		return false;
	}


	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(CouchbaseDto.getPid());
		discoveredProcessInfoDto.setCmdline(CouchbaseDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("COUCHBASE IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

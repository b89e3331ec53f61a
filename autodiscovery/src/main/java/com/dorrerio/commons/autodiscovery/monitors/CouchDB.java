/*
 * Recognises a CouchDB process using four tests at once: "-progname couchdb" and "-home" in the
 * command line, an owner name containing couchdb, and parent pid "1". The last match is stored for
 * getProcessInfo, which must come after a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class CouchDB implements ADMonitorModel{

	ProcessDto CouchDbDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
       if (processDto.getCmdline().contains("-progname couchdb") && processDto.getCmdline().contains("-home") && processDto.getPcsOwner().contains("couchdb") && processDto.getPpid().equals("1") ) {
			this.CouchDbDto = processDto;
			return true;
		}
		return false;
	}


	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(CouchDbDto.getPid());
		discoveredProcessInfoDto.setCmdline(CouchDbDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("COUCHDB IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

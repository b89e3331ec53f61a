/*
 * Recognises a Solr process by the solr.solr.home setting in its command line together with a
 * parent pid of exactly "1". The match is stored in the field, and getProcessInfo copies its pid
 * and command line with a fixed message, so it needs a prior true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class ApacheSolar implements ADMonitorModel{

	ProcessDto ApacheSolrDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
        if (processDto.getCmdline().contains("solr.solr.home") && processDto.getPpid().equals("1") ) {
			this.ApacheSolrDto = processDto;
			return true;
		}
		return false;
	}


	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(ApacheSolrDto.getPid());
		discoveredProcessInfoDto.setCmdline(ApacheSolrDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("APACHESOLAR IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

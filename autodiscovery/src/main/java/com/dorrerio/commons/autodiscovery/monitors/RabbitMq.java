/*
 * Recognises RabbitMQ from rabbitmq in the command line together with a parent pid of exactly "1".
 * The match is stored in the field, and getProcessInfo copies its pid and command line, so it
 * needs a prior true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class RabbitMq implements ADMonitorModel{

	ProcessDto RabbitMqDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
           if (processDto.getCmdline().contains("rabbitmq") && processDto.getPpid().equals("1") ) {
			this.RabbitMqDto = processDto;
			return true;
		}
		return false;
	}

	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(RabbitMqDto.getPid());
		discoveredProcessInfoDto.setCmdline(RabbitMqDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("RABBITMQ IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

/*
 * Recognises Kafka from the text "kafka." anywhere in the command line, for example a
 * -Dkafka.logs.dir setting. No other field is checked. The match is stored for getProcessInfo,
 * which must follow a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Kafka implements ADMonitorModel {

	ProcessDto kafkaDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
		if (processDto.getCmdline().contains("kafka.")) {
			this.kafkaDto = processDto;
			return true;
		}
		return false;
	}

	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(kafkaDto.getPid());
		discoveredProcessInfoDto.setCmdline(kafkaDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("KAFKA IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

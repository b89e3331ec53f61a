/*
 * Recognises a Redis server from redis-server in the command line together with a parent pid of
 * "1". For example, "/usr/bin/redis-server" started with ppid "1" matches. The match is stored for
 * getProcessInfo, which must follow a true result.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class RedisServer implements ADMonitorModel{

	ProcessDto RedisServerDto;

	@Override
	public boolean isProcessRunning(ProcessDto processDto, String keyword) throws Exception {
          if (processDto.getCmdline().contains("redis-server") && processDto.getPpid().equals("1") ) {
			this.RedisServerDto = processDto;
			return true;
		}
		return false;
	}


	@Override
	public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
		DiscoveredProcessInfoDto discoveredProcessInfoDto = new DiscoveredProcessInfoDto();

		discoveredProcessInfoDto.setPid(RedisServerDto.getPid());
		discoveredProcessInfoDto.setCmdline(RedisServerDto.getCmdline());
		discoveredProcessInfoDto.setProcessInfo("REDISSERVER IS RUNNING.");

		return discoveredProcessInfoDto;
	}
}

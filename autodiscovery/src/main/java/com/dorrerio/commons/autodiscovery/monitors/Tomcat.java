/*
 * Matches a process whose command line holds both "catalina.base" and "catalina.home", keeps it,
 * and later turns it into a report with its pid, command line and a fixed status text.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Tomcat implements ADMonitorModel {
  
  /**
   * Null until the first match; each later match replaces it, so only the latest one is reported.
   */
  ProcessDto tomcatDto;
  
  //pathToMatch is not used in this method
  @Override
  public boolean isProcessRunning(ProcessDto pDto, String pathToMatch) throws Exception {
    // Both substrings are required; a process with only one of them returns false and leaves the
    // kept process as it was.
    if(pDto.getCmdline().contains("catalina.base") && pDto.getCmdline().contains("catalina.home")) {
      tomcatDto = pDto;
      return true;
    }
    return false;
  }

  @Override
  public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
    DiscoveredProcessInfoDto dpInfo = new DiscoveredProcessInfoDto();
    dpInfo.setPid(tomcatDto.getPid());
    dpInfo.setCmdline(tomcatDto.getCmdline());
    dpInfo.setProcessInfo("TOMCAT IS RUNNING.");      
    return dpInfo;
  }

}

/*
 * Recognises a process by two command-line substrings, stores it, and builds a report from the
 * stored process. The report reads the field, so a true isProcessRunning must come first or a
 * NullPointerException follows.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Weblogic implements ADMonitorModel {
  
  ProcessDto WeblogicDto;
  
  //pathToMatch is not used in this method
  @Override
  public boolean isProcessRunning(ProcessDto pDto, String pathToMatch) throws Exception {
    // Case-sensitive substring tests; a command line with "weblogic.Name" but not
    // "weblogic.Server" does not match.
    if(pDto.getCmdline().contains("weblogic.Name") && pDto.getCmdline().contains("weblogic.Server")) {
      WeblogicDto = pDto;
      return true;
    }
    return false;
  }

  @Override
  public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
    DiscoveredProcessInfoDto dpInfo = new DiscoveredProcessInfoDto();
    dpInfo.setPid(WeblogicDto.getPid());
    dpInfo.setCmdline(WeblogicDto.getCmdline());
    dpInfo.setProcessInfo("WEBLOGIC IS RUNNING.");      
    return dpInfo;
  }

}

/*
 * Checks a process against command-line substrings and its parent pid, and keeps the match;
 * getProcessInfo then reports on that kept process. It needs an earlier true isProcessRunning,
 * because before that the field is null and the call throws.
 */
package com.dorrerio.commons.autodiscovery.monitors;

import com.dorrerio.commons.autodiscovery.dto.DiscoveredProcessInfoDto;
import com.dorrerio.commons.autodiscovery.dto.ProcessDto;

public class Tibco implements ADMonitorModel {
  
  ProcessDto TibcoDto;
  
  //pathToMatch is not used in this method
  @Override
  public boolean isProcessRunning(ProcessDto pDto, String pathToMatch) throws Exception {
    // The parent pid is compared as the string "1", so a matching command line run under any other
    // parent is rejected.
    if(pDto.getCmdline().contains("tibemsd") && pDto.getCmdline().contains("tibco") && pDto.getPpid().equals("1")) {
      TibcoDto = pDto;
      return true;
    }
    return false;
  }

  @Override
  public DiscoveredProcessInfoDto getProcessInfo() throws Exception {
    DiscoveredProcessInfoDto dpInfo = new DiscoveredProcessInfoDto();
    dpInfo.setPid(TibcoDto.getPid());
    dpInfo.setCmdline(TibcoDto.getCmdline());
    dpInfo.setProcessInfo("TIBCO IS RUNNING.");      
    return dpInfo;
  }

}

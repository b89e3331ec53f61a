/*
 * Carries the result of one detection as three strings: the pid and command line copied from the
 * matched process, and a fixed status message chosen by the monitor that matched it.
 */
package com.dorrerio.commons.autodiscovery.dto;

public class DiscoveredProcessInfoDto {

	String pid;
	String cmdline;
	String processInfo;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getCmdline() {
		return cmdline;
	}

	public void setCmdline(String cmdline) {
		this.cmdline = cmdline;
	}

	public String getProcessInfo() {
		return processInfo;
	}

	public void setProcessInfo(String processInfo) {
		this.processInfo = processInfo;
	}

	@Override
	public String toString() {
		return "DiscoveredProcessInfoDto [pid=" + pid + ", cmdline=" + cmdline + ", processInfo=" + processInfo + "]";
	}
}

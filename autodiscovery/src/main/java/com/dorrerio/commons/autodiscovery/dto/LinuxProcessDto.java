/*
 * Holds what the Linux scan reads from /proc for one process, exposed through the ProcessDto view
 * that the monitors match against. The pid is set at construction. Every other field stays null
 * until its setter runs, so a field whose source file was missing or unread remains null.
 */
package com.dorrerio.commons.autodiscovery.dto;

public class LinuxProcessDto implements ProcessDto {

	String pid;
	String cmdline;
	String comm;
	String pcsOwner;
	String ppid;
	/**
	 * Starts false and changes only through setChecked.
	 */
	boolean isChecked;

	public LinuxProcessDto(String pid) {
		this.pid = pid;
	}

	@Override
	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	@Override
	public String getCmdline() {
		return cmdline;
	}

	public void setCmdline(String cmdline) {
		this.cmdline = cmdline;
	}

	@Override
	public String getComm() {
		return comm;
	}

	public void setComm(String comm) {
		this.comm = comm;
	}

	@Override
	public String getPcsOwner() {
		return pcsOwner;
	}

	public void setPcsOwner(String pcsOwner) {
		this.pcsOwner = pcsOwner;
	}

	@Override
	public String getPpid() {
		return ppid;
	}

	public void setPpid(String ppid) {
		this.ppid = ppid;
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public String toString() {
		return "LinuxProcessDto [pid=" + pid + ", cmdline=" + cmdline + ", comm=" + comm + ", pcsOwner=" + pcsOwner
				+ ", ppid=" + ppid + ", isChecked=" + isChecked + "]";
	}
}

package com.dorrerio.commons.autodiscovery.dto;

public class WindowsProcessDto implements ProcessDto {

	@Override
	public String getPid() {
		return null;
	}

	@Override
	public String getCmdline() {
		return null;
	}

	@Override
	public String getComm() {
		return null;
	}

	@Override
	public String getPcsOwner() {
		return null;
	}

	@Override
	public String getPpid() {
		return null;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean isChecked) {
	}
}

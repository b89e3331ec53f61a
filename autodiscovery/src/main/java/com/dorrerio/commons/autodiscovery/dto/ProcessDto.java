/*
 * Read-only view of a scanned process shared by both platform DTOs, plus one mutable checked flag.
 */
package com.dorrerio.commons.autodiscovery.dto;

public interface ProcessDto {

	String getPid();

	String getCmdline();

	String getComm();

	String getPcsOwner();

	String getPpid();

	boolean isChecked();

	void setChecked(boolean isChecked);

	@Override
	String toString();
}

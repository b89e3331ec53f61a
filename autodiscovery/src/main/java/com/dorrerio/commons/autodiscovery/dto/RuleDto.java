/*
 * Carries one monitor rule: a process name, a disable flag, an attribute key and value with a byte
 * operator, a jar name and a class name. Callers fill it through setters; isDisable, getClassName
 * and toString, which prints all seven fields, are its reads.
 */
package com.dorrerio.commons.autodiscovery.dto;

public class RuleDto {

	/**
	 * The fields have no access modifier, so other classes in the dto package can reach them
	 * directly.
	 */
	String processName;
	boolean isDisable;
	String attributeKey;
	String attributeValue;
	byte operator;
	String jarName;
	String className;

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public boolean isDisable() {
		return isDisable;
	}

	public void setDisable(boolean isDisable) {
		this.isDisable = isDisable;
	}

	public void setAttributeKey(String attributeKey) {
		this.attributeKey = attributeKey;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	public void setOperator(byte operator) {
		this.operator = operator;
	}

	public void setJarName(String jarName) {
		this.jarName = jarName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public String toString() {
		return "RuleDto [processName=" + processName + ", isDisable=" + isDisable + ", attributeKey=" + attributeKey
				+ ", attributeValue=" + attributeValue + ", operator=" + operator + ", jarName=" + jarName
				+ ", className=" + className + "]";
	}
}

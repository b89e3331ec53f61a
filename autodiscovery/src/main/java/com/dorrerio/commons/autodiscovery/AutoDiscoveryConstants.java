/*
 * Shared names for auto-discovery config handling: the byte codes a rule's operator field holds,
 * the JSON keys of the three rule arrays and of each rule's fields, and attribute names for Java,
 * Catalina, container and Kubernetes details.
 */
package com.dorrerio.commons.autodiscovery;

public interface AutoDiscoveryConstants {

	/**
	 * The helper parses a rule's operator value with Byte.parseByte, so the config gives these
	 * codes as numbers 1 to 4.
	 */
	static final byte STARTS_WITH = 1;
	static final byte ENDS_PATH = 2;
	static final byte CONTAINS = 3;
	static final byte EQUALS = 4;

	static final String MONITOR_RULE = "monitor-rule";
	static final String PROCESS_RULE = "process-rule";
	static final String CONTAINER_RULE = "container-rule";

	/**
	 * Each rule object is searched for these keys, and a key that is absent leaves that RuleDto
	 * field unset.
	 */
	static final String PROCESS_NAME = "process";
	static final String CLASS_NAME = "className";
	static final String IS_DISABLE = "isDisable";
	static final String ATTRIBUTE_KEY = "attribute";
	static final String ATTRIBUTE_VALUE = "value";
	static final String JAR_PATH = "jar";
	static final String OPERATOR = "operator";

	static final String JAVA_MAIN_CLASS = "JavaMainClass";
	static final String JAVA_JAR = "JarName";
	static final String CATALINA_BASE = "CatalinaBase";
	static final String CATALINA_HOME = "CatalinaHome";

	static final String CONTAINER_ID = "ContainerId";
	static final String CONTAINER_NAME = "ContainerName";
	static final String IMAGE_ID = "ImageId";
	static final String IMAGE_NAME = "ImageName";

	static final String KUBERNETES_NAMESPACE_NAME = "KubeNamespace";
	static final String KUBERNETES_POD_NAME = "KubePod";

}

package com.dorrerio.commons.autodiscovery.helper;

import com.dorrerio.commons.agent.api.Logger;
import com.dorrerio.commons.autodiscovery.AutoDiscoveryHelper;

public class WindowsHelper extends AutoDiscoveryHelper {

	private static String className = "WindowsHelper";

	public WindowsHelper(Logger logger) {
		super(logger);
	}

	@Override
	public void readProc() {}
}

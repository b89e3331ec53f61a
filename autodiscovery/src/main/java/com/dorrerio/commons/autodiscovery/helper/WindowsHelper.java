/*
 * Builds the inherited process maps from the JVM's ProcessHandle API rather than /proc, following
 * the same flow as the Linux helper. It clears procMap and runningPIDMap and records each process
 * that reports a command line. A process is skipped when adMap or noADMap already hold that same
 * command line for its pid. Every other process is stored in procMap as a WindowsProcessDto.
 */
package com.dorrerio.commons.autodiscovery.helper;

import com.dorrerio.commons.agent.api.Logger;
import com.dorrerio.commons.autodiscovery.AutoDiscoveryHelper;
import com.dorrerio.commons.autodiscovery.dto.WindowsProcessDto;

import java.nio.file.Paths;
import java.util.Iterator;

public class WindowsHelper extends AutoDiscoveryHelper {

	private static String className = "WindowsHelper";

	public WindowsHelper(Logger logger) {
		super(logger);
	}

	@Override
	public void readProc() {
		logger.debug(className, "readProc", "Method called.");

		try {
			procMap.clear();
			runningPIDMap.clear();

			for (Iterator<ProcessHandle> iter = ProcessHandle.allProcesses().iterator(); iter.hasNext();) {
				ProcessHandle process = iter.next();
				String pid = String.valueOf(process.pid());
				try {
					ProcessHandle.Info info = process.info();
					// An empty Optional becomes null here, and such a process is left out of both
					// maps.
					String cmdline = info.commandLine().orElse(null);

					if (cmdline != null && cmdline.length() >= 1) {
						runningPIDMap.put(pid, cmdline);

						// Skip processes already recorded with the same command line
						if ((adMap.size() > 0 && adMap.get(pid) != null && cmdline.equals(adMap.get(pid)))
								|| (noADMap.size() > 0 && noADMap.get(pid) != null && cmdline.equals(noADMap.get(pid)))) {
							continue;
						}

						WindowsProcessDto windowsProcessDto = new WindowsProcessDto(pid);
						windowsProcessDto.setCmdline(cmdline);
						// Only the executable's file name is kept; for example, a command of
						// C:\Program Files\nodejs\node.exe gives node.exe.
						windowsProcessDto.setComm(info.command().map(command -> Paths.get(command).getFileName().toString()).orElse(null));
						windowsProcessDto.setPcsOwner(info.user().orElse(null));
						// A process whose parent cannot be obtained gets a null ppid.
						windowsProcessDto.setPpid(process.parent().map(parent -> String.valueOf(parent.pid())).orElse(null));

						procMap.put(pid, windowsProcessDto);
					}
				} catch (Exception e) {
					logger.error(className, "readProc", "Unable to read pid = " + pid, e);
				}
			}
			logger.debug(className, "readProc", "procMap = " + procMap + ", runningPIDMap = " + runningPIDMap);
		} catch (Exception e) {
			logger.error(className, "readProc", "Caught Exception:", e);
		}
	}
}

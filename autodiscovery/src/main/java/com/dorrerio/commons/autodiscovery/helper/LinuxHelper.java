/*
 * Builds the inherited process maps from /proc. Each readProc call clears procMap and
 * runningPIDMap, then visits each directory entry that passes isPidValid. It records that entry's
 * command line in runningPIDMap. Unless adMap or noADMap already hold that same command line for
 * the pid, it also stores a LinuxProcessDto with comm, owner and parent pid in procMap. A failure
 * on one pid is logged and the scan continues.
 */
package com.dorrerio.commons.autodiscovery.helper;

import com.dorrerio.commons.agent.api.Logger;
import com.dorrerio.commons.autodiscovery.AutoDiscoveryHelper;
import com.dorrerio.commons.autodiscovery.dto.LinuxProcessDto;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.UserPrincipal;
import java.util.List;

public class LinuxHelper extends AutoDiscoveryHelper {

	private static String className = "LinuxHelper";

	public LinuxHelper(Logger logger) {
		super(logger);
	}

	@Override
	public void readProc() {
		logger.debug(className, "readProc", "Method called.");

		try {
			procMap.clear();
			runningPIDMap.clear();

			File procDir = new File("/proc/");

			for (File f : procDir.listFiles()) {
				String pid = f.getName();
				try {
					if (f.isDirectory() && isPidValid(pid)) {

						String cmdline = null;

						File fCmdline = new File(f + File.separator + "cmdline");
						if (fCmdline.exists()) {

							// Arguments in this file are NUL-separated and the string keeps those
							// separators, so the monitors' substring matches see NUL rather than
							// spaces between arguments.
							cmdline = new String(Files.readAllBytes(Paths.get(fCmdline.toString())));
						}

						if (cmdline != null && cmdline.length() >= 1) {
							// Added before the skip test, so runningPIDMap lists every scanned
							// process with a non-empty command line, while procMap gets only new
							// or changed ones.
							runningPIDMap.put(pid, cmdline);

							// Skip processes already recorded with the same command line
							if ((adMap.size() > 0 && adMap.get(pid) != null && cmdline.equals(adMap.get(pid)))
									|| (noADMap.size() > 0 && noADMap.get(pid) != null && cmdline.equals(noADMap.get(pid)))) {
								continue;
							}

							LinuxProcessDto linuxProcessDto = new LinuxProcessDto(pid);
							linuxProcessDto.setCmdline(cmdline);

							File fComm = new File(f + File.separator + "comm");
							String comm = null;
							if (fComm.exists()) {
								// The comm file ends with a newline, so the stored comm carries
								// it; the contains-based checks in the monitors still match.
								comm = new String(Files.readAllBytes(Paths.get(fComm.toString())));
							}
							linuxProcessDto.setComm(comm);

							// Entries under /proc/<pid> belong to the process's user, so the
							// cmdline file's owner stands for the process owner.
							UserPrincipal owner = Files.getOwner(Paths.get(fCmdline.toString()));
							linuxProcessDto.setPcsOwner(owner.getName());

							File fStatus = new File(f + File.separator + "status");
							List<String> status = null;
							if (fStatus.exists()) {
								status = Files.readAllLines(Paths.get(fStatus.toString()));
							}

							if (status != null && status.size() > 0) {
								for (String statusLine : status) {
									if (statusLine.startsWith("PPid")) {
										// A line "PPid:\t1" splits into "PPid" and "\t1", which
										// trims to "1".
										String ppid = statusLine.split(":")[1].trim();
										linuxProcessDto.setPpid(ppid);
										break;
									}
								}
							}

							procMap.put(pid, linuxProcessDto);
						}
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

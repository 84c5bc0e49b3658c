package com.md.mdcms;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deletes the plug-in's log files (md_*.log in MdLog.logLocation()) that were last changed more
 * than KEEP_DAYS days ago. Other files in the folder, such as the XML and log zips, are kept.
 */
public class DeleteLogFileThread implements Runnable {

	private static Logger LOG = LogManager.getLogger(DeleteLogFileThread.class);

	static final int KEEP_DAYS = 30;

	@Override
	public void run() {
		// Files last changed before this moment, now minus KEEP_DAYS, are deleted.
		long oldestKept = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(KEEP_DAYS);
		File[] logFiles = new File(MdLog.logLocation()).listFiles(
				(dir, name) -> name.startsWith(MdLog.LOG_FILE_PREFIX) && name.endsWith(MdLog.LOG_FILE_EXT));
		// listFiles gives null when the log folder does not exist or cannot be read.
		if (logFiles == null) {
			return;
		}
		for (File logFile : logFiles) {
			// A failed delete is passed over without a message.
			if (logFile.lastModified() < oldestKept && logFile.delete()) {
				MdLog.logDebug(LOG, "Deleted old log file " + logFile.getName());
			}
		}
	}
}

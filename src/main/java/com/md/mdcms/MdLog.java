package com.md.mdcms;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.eclipse.ui.IViewReference;

/**
 * Logging of the plug-in through log4j 2. Callers pass their own Logger; the forms without one
 * log under MdLog. Which messages are written is decided by the root level, set by setLogLevel
 * from the "logLevelPreference" values none, debug, info, warn and error.
 */
public class MdLog {

	private static final Logger LOG = LogManager.getLogger(MdLog.class);

	/**
	 * Log files are named md_All_, md_Warn_ and md_Error_ followed by the start day (yyyyMMdd).
	 * MdFileUtil.zipDir leaves the md_Error and md_Warn files out of the XML and log zip.
	 */
	static final String LOG_FILE_PREFIX = "md_";

	static final String LOG_FILE_EXT = ".log";

	private static final String LAYOUT_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%t] %logger{1} - %msg%n%throwable";

	/**
	 * The folder the log files are written to: mdopen_logs in the user's home folder.
	 */
	public static String logLocation() {
		// Built from the user.home system property on each call.
		return new StringBuilder(System.getProperty("user.home")).append(File.separator).append("mdopen_logs").toString();
	}

	/**
	 * Sets up log4j 2 for the plug-in: md_All_ takes every message the level lets through,
	 * md_Warn_ warnings and errors, md_Error_ errors only. The level starts at error, like
	 * MdPlugin.LOG_LEVEL, until setLogLevel applies the stored preference.
	 */
	public static void loggerStart() {
		String filePrefix = new StringBuilder(logLocation()).append(File.separator).append(LOG_FILE_PREFIX).toString();
		// The day is taken once at start, so messages written after midnight stay in the start
		// day's files.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());

		ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
		builder.setConfigurationName("mdopen");
		// Root level ERROR until setLogLevel applies the preference.
		RootLoggerComponentBuilder rootLogger = builder.newRootLogger(Level.ERROR);
		// Each entry is the file name part and the threshold; null means no filter, so All takes
		// whatever the root level passes.
		String[][] files = { { "All", null }, { "Warn", "WARN" }, { "Error", "ERROR" } };
		for (String[] file : files) {
			LayoutComponentBuilder layout = builder.newLayout("PatternLayout").addAttribute("pattern", LAYOUT_PATTERN);
			AppenderComponentBuilder appender = builder.newAppender(file[0], "File")
					.addAttribute("fileName", filePrefix + file[0] + "_" + day + LOG_FILE_EXT)
					.add(layout);
			if (file[1] != null) {
				// The ThresholdFilter accepts events at or above the level and denies the rest for
				// this file only.
				appender.add(builder.newFilter("ThresholdFilter", Filter.Result.ACCEPT, Filter.Result.DENY).addAttribute("level", file[1]));
			}
			builder.add(appender);
			rootLogger.add(builder.newAppenderRef(file[0]));
		}
		builder.add(rootLogger);
		// Replaces the whole running configuration, including any earlier appenders.
		Configurator.reconfigure(builder.build());
	}

	/**
	 * "none" switches logging off; debug, info, warn and error log from that level up. Other
	 * values count as error.
	 */
	public static void setLogLevel(String logLevel) {
		// Level.toLevel ignores case and also takes other log4j names such as trace or off. Null
		// and unknown names give ERROR.
		Level level = "none".equalsIgnoreCase(logLevel) ? Level.OFF : Level.toLevel(logLevel, Level.ERROR);
		// Only the root level changes; the Warn and Error thresholds of the files still apply.
		Configurator.setRootLevel(level);
	}

	/**
	 * Logs id, secondary id, part name and title of a view reference at debug level.
	 */
	public static void logViewAttributes(Logger log, IViewReference viewReference) {
		// A null secondary id is written as "null".
		log.debug(new StringBuilder("view id: ").append(viewReference.getId())
				.append(", secondary id: ").append(viewReference.getSecondaryId())
				.append(", part name: ").append(viewReference.getPartName())
				.append(", title: ").append(viewReference.getTitle()).toString());
	}

	public static void logDebug(Logger log, String message) {
		log.debug(message);
	}

	public static void logInfo(String message) {
		LOG.info(message);
	}

	public static void logInfo(Logger log, String message) {
		log.info(message);
	}

	public static void logInfo(Logger log, Throwable throwable) {
		// The message text is the throwable's class and message; the stack trace goes with it.
		log.info(String.valueOf(throwable), throwable);
	}

	public static void logWarning(String message, Throwable throwable) {
		LOG.warn(message, throwable);
	}

	public static void logWarning(Logger log, String message, Throwable throwable) {
		log.warn(message, throwable);
	}

	public static void logError(Throwable throwable) {
		LOG.error(String.valueOf(throwable), throwable);
	}

	public static void logError(Logger log, Throwable throwable) {
		log.error(String.valueOf(throwable), throwable);
	}

	public static void logError(String message, Throwable throwable) {
		LOG.error(message, throwable);
	}

	public static void logError(Logger log, String message, Throwable throwable) {
		log.error(message, throwable);
	}
}

/*
 * Replacement for the utility library's Logger (com.soldanix.americas.sc.extensions), which no
 * registry serves, so that the program runs here. Only the members the program calls.
 */
package com.soldanix.americas.sc.extensions.logging;

/**
 * Prints log messages on standard output with their level's name, when the current log level lets
 * them through. Levels, most severe first: 1 critical, 2 serious, 3 warn, 4 info, 5 debug, 6 trace.
 */
public class Logger {

	// Level names, indexed by level
	private static final String[] LEVEL_NAMES = { "", "CRITICAL", "SERIOUS", "WARN", "INFO",
			"DEBUG", "TRACE" };

	// Current log level, info by default
	private static int logLevel = 4;

	/**
	 * Sets the current log level.
	 *
	 * @param level the most detailed level that is printed (6 for trace)
	 */
	public static void SET_LOG_LEVEL(int level) {
		logLevel = level;
	}

	/**
	 * Logs a critical message.
	 *
	 * @param message the message
	 */
	public static void LOG_CRITICAL(String message) {
		log(1, message);
	}

	/**
	 * Logs a serious message.
	 *
	 * @param message the message
	 */
	public static void LOG_SERIOUS(String message) {
		log(2, message);
	}

	/**
	 * Logs a warning.
	 *
	 * @param message the message
	 */
	public static void LOG_WARN(String message) {
		log(3, message);
	}

	/**
	 * Logs an information message.
	 *
	 * @param message the message
	 */
	public static void LOG_INFO(String message) {
		log(4, message);
	}

	/**
	 * Logs a debug message.
	 *
	 * @param message the message
	 */
	public static void LOG_DEBUG(String message) {
		log(5, message);
	}

	/**
	 * Prints an exception with its stack trace.
	 *
	 * @param e the exception
	 */
	public static void LOG_EXCEPTION(Exception e) {
		e.printStackTrace(System.out);
	}

	// Prints the message when the current level lets it through
	private static void log(int level, String message) {
		if (level <= logLevel) {
			System.out.println(LEVEL_NAMES[level] + ": " + message);
		}
	}
}

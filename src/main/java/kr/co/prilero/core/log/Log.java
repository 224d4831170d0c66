/*
 * Routes every call through java.util.logging under a logger named for the owner: a Class gives
 * its own name, and any other object gives its runtime class. debug, info and warn share log,
 * which formats the pattern only after the logger accepts the level; error logs its message
 * unformatted, with the throwable, at SEVERE.
 */
package kr.co.prilero.core.log;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs through java.util.logging under the owner's class name; the owner is an instance or a
 * Class. Patterns are java.text.MessageFormat patterns: {0}, {1}, ...
 */
public class Log {

	public static void debug(Object owner, String pattern, Object... args) {
		Log.log(owner, Level.FINE, pattern, args);
	}

	public static void info(Object owner, String pattern, Object... args) {
		Log.log(owner, Level.INFO, pattern, args);
	}

	public static void warn(Object owner, String pattern, Object... args) {
		Log.log(owner, Level.WARNING, pattern, args);
	}

	public static void error(Object owner, String message, Throwable t) {
		String name = Log.getName(owner);
		Logger.getLogger(name).logp(Level.SEVERE, name, null, message, t);
	}

	private static String getName(Object owner) {
		// A null owner throws NullPointerException here.
		return (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getName();
	}

	private static void log(Object owner, Level level, String pattern, Object[] args) {
		String name = Log.getName(owner);
		Logger logger = Logger.getLogger(name);
		if (logger.isLoggable(level)) {
			logger.logp(level, name, null, MessageFormat.format(pattern, args));
		}
	}
}

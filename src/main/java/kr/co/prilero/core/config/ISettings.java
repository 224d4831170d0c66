package kr.co.prilero.core.config;

import java.io.IOException;

/**
 * A set of keys and values kept in one file of the config folder.
 */
public interface ISettings {

	boolean containsKey(String key);

	int getInteger(String key);

	/**
	 * An absent key gives 0.
	 */
	long getLong(String key);

	void set(String key, Object value);

	/**
	 * Saves the set to its file.
	 */
	void write() throws IOException;
}

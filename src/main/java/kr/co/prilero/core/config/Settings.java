package kr.co.prilero.core.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import kr.co.prilero.core.FrameEnvironment;

/**
 * A java.util.Properties file in the config folder, named by the settings name.
 */
public class Settings implements ISettings {

	private final File _file;
	private final Properties _props = new Properties();

	private Settings(String name) {
		this._file = new File(FrameEnvironment.getConfigPath(), name);
	}

	/**
	 * Loads the file called name, or returns null when there is no such file.
	 */
	public static Settings get(String name) throws IOException {
		Settings s = new Settings(name);
		if (!s._file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(s._file)) {
			s._props.load(in);
		}
		return s;
	}

	/**
	 * An empty set for the file called name; write creates the file.
	 */
	public static Settings create(String name) {
		return new Settings(name);
	}

	public boolean containsKey(String key) {
		return this._props.containsKey(key);
	}

	public String getString(String key) {
		return this._props.getProperty(key);
	}

	public int getInteger(String key) {
		return Integer.parseInt(this.getString(key));
	}

	public long getLong(String key) {
		return Long.parseLong(this._props.getProperty(key, "0"));
	}

	public void set(String key, Object value) {
		this._props.setProperty(key, String.valueOf(value));
	}

	public void write() throws IOException {
		this._file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(this._file)) {
			this._props.store(out, null);
		}
	}
}

package kr.co.prilero.core;

/**
 * Folders of the running program, read from the JVM properties prilero.home, prilero.temp and
 * prilero.config. They default to the working folder, the JVM's temp folder and home/config.
 */
public class FrameEnvironment {

	public static String getHomePath() {
		return System.getProperty("prilero.home", System.getProperty("user.dir"));
	}

	public static String getTempPath() {
		return System.getProperty("prilero.temp", System.getProperty("java.io.tmpdir"));
	}

	public static String getConfigPath() {
		return System.getProperty("prilero.config", FrameEnvironment.getHomePath() + "/config");
	}
}

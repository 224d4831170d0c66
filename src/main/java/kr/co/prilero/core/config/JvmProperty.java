package kr.co.prilero.core.config;

public class JvmProperty {

	/**
	 * The core bundle's jar name without ".jar", from the JVM property prilero.core.name; null
	 * when it is unset.
	 */
	public static String getCoreName() {
		return System.getProperty("prilero.core.name");
	}
}

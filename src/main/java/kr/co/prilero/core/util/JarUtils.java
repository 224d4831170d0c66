package kr.co.prilero.core.util;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarUtils {

	/**
	 * Returns the jar's manifest, or null when it has none, and closes the jar.
	 */
	public static Manifest getManifest(File jar) throws IOException {
		try (JarFile jf = new JarFile(jar)) {
			return jf.getManifest();
		}
	}
}

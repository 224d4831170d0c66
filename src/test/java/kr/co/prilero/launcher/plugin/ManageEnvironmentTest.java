/*
 * Expects the module target folder under home and the backup folder under temp.
 */
package kr.co.prilero.launcher.plugin;

import static org.junit.jupiter.api.Assertions.*;

import kr.co.prilero.core.FrameEnvironment;

import org.junit.jupiter.api.Test;

class ManageEnvironmentTest {

	@Test
	void foldersStandUnderHomeAndTemp() {
		System.setProperty("prilero.home", "/app");
		System.setProperty("prilero.temp", "/work/tmp");
		// With prilero.config cleared, getConfigPath falls back to home plus /config, here
		// /app/config.
		System.clearProperty("prilero.config");

		assertEquals("/app/Lib/Target", ManageEnvironment.getModTargetPath());
		assertEquals("/work/tmp/MOD/Backup", ManageEnvironment.getModBackupPath());
		assertEquals("/app/config", FrameEnvironment.getConfigPath());
	}
}

/*
 * Expects of to match names ignoring case, and to give None for null or for text with extra
 * spaces.
 */
package kr.co.prilero.launcher.plugin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ModuleTypeTest {

	@Test
	void ofIgnoresCaseAndGivesNoneForAnythingElse() {
		assertEquals(ModuleType.Tool, ModuleType.of("tool"));
		assertEquals(ModuleType.None, ModuleType.of(" Tool"));
		assertEquals(ModuleType.None, ModuleType.of(null));
	}
}

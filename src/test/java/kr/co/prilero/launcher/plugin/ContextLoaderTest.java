/*
 * Captures System.out while ContextLoader runs, and expects the name of the AComponentBean-marked
 * nested class to be printed but not the name of the unmarked one.
 */
package kr.co.prilero.launcher.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import kr.co.prilero.core.control.annotation.AComponentBean;

import org.junit.jupiter.api.Test;

class ContextLoaderTest {

	@AComponentBean
	static class Marked {
	}

	static class Plain {
	}

	@Test
	void printsAnnotatedClassesOnly() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			new ContextLoader().run();
		} finally {
			// Restored in finally so later tests still print to the console if run throws.
			System.setOut(out);
		}
		assertTrue(buf.toString().contains(Marked.class.getName()));
		assertFalse(buf.toString().contains(Plain.class.getName()));
	}
}

/*
 * Starts one embedded OSGi framework, found through ServiceLoader, for the whole class, and
 * collects messages of loggers under kr.co.prilero into _log. Before each test, home, temp and
 * config point into a fresh temp folder; tests write manifest-only jars into Lib/Target, run
 * ModuleLoader and check bundle ids, states, headers, backups and messages. Each test uses its own
 * name prefix, since installed bundles stay in the shared framework.
 */
package kr.co.prilero.launcher.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Runs the loader against an embedded Equinox, with home, temp and config in a temp folder.
 */
class ModuleLoaderTest {

	private static Framework _fw;
	private static BundleContext _context;
	/**
	 * Kept in a static field because java.util.logging holds loggers weakly; if this one were
	 * collected, its handler would go with it and messages would be lost.
	 */
	private static final Logger _logger = Logger.getLogger("kr.co.prilero");
	/**
	 * Synchronized because a loader thread may add messages while the test thread reads them.
	 */
	private static final List<String> _log = Collections.synchronizedList(new ArrayList<String>());

	@TempDir
	Path home;
	File target;

	@BeforeAll
	static void startFramework(@TempDir Path storage) throws Exception {
		_fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, storage.toString(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		_fw.start();
		_context = _fw.getBundleContext();
		_logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				// getMessage is the text Log passes on: formatted for info, debug and warn, raw
				// for error.
				_log.add(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
	}

	@AfterAll
	static void stopFramework() throws Exception {
		_fw.stop();
		_fw.waitForStop(10000);
	}

	@BeforeEach
	void pointFolders() {
		System.setProperty("prilero.home", this.home.toString());
		// Temp equals home so MOD/Backup lands under the folder the backup test lists.
		System.setProperty("prilero.temp", this.home.toString());
		System.setProperty("prilero.config", this.home.resolve("config").toString());
		this.target = this.home.resolve("Lib/Target").toFile();
		this.target.mkdirs();
		_log.clear();
	}

	/**
	 * A module jar with a manifest only, named symbolicName_version.jar; headers come in pairs.
	 */
	static File jar(File dir, String name, String... headers) throws Exception {
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", name);
		a.putValue("Bundle-Version", "1.0.0");
		for (int i = 0; i < headers.length; i += 2) {
			a.putValue(headers[i], headers[i + 1]);
		}
		dir.mkdirs();
		File f = new File(dir, name + "_1.0.0.jar");
		// The manifest is written when the stream opens, so closing it at once leaves a jar with
		// nothing but its manifest.
		new JarOutputStream(new FileOutputStream(f), mf).close();
		return f;
	}

	static Bundle bundle(String name) {
		// Tests expect a bundle's location to be its upper-cased jar name, e.g. p1late gives
		// P1LATE_1.0.0.JAR; the result is null when nothing is installed there.
		return _context.getBundle(name.toUpperCase() + "_1.0.0.JAR");
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times every 100 ms, about 10 s, then checks once more so a timeout fails
		// the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void passInstallsBySequenceAndRequireBundleThenStarts() throws Exception {
		jar(this.target, "p1late", "Module-Sequence", "20");
		jar(new File(this.target, "sub"), "p1first", "Module-Sequence", "5");
		// p1dependent's sequence 10 is below p1late's 20, yet it requires p1late, so the test
		// expects p1late to be installed first; p1first, in a subfolder with sequence 5, comes
		// before both.
		jar(this.target, "p1dependent", "Module-Sequence", "10", "Require-Bundle", "p1late;bundle-version=\"1.0.0\"");
		jar(this.target, "p1frag", "Fragment-Host", "p1first");
		jar(this.target, "p1orphan", "Require-Bundle", "p1absent;bundle-version=\"1.0.0\"");
		Files.writeString(this.target.toPath().resolve("notes.txt"), "not a jar");

		new ModuleLoader(_context).execute();

		Bundle first = bundle("p1first"), late = bundle("p1late"), dependent = bundle("p1dependent");
		assertTrue(first.getBundleId() < late.getBundleId() && late.getBundleId() < dependent.getBundleId());
		for (Bundle b : List.of(first, late, dependent)) {
			assertEquals(Bundle.ACTIVE, b.getState(), b.getLocation());
		}
		assertNotNull(bundle("p1frag"));
		assertFalse(_log.contains("Module.managed.fail: P1FRAG_1.0.0.JAR"), "a fragment is not started");
		assertNotNull(bundle("p1orphan"), "a Require-Bundle entry with no jar is ignored");
		assertNull(_context.getBundle("NOTES.TXT"));
		assertTrue(_log.stream().anyMatch(m -> m.startsWith("Module.started<null, null>-1.0.0 => P1FIRST_1.0.0.JAR, ")));
	}

	@Test
	void newerJarUpdatesActiveOrResolvedBundleWithBackupAndUnchangedJarStays() throws Exception {
		jar(this.target, "p2same");
		for (String name : List.of("p2updated", "p2resolved")) {
			jar(this.target, name);
		}
		new ModuleLoader(_context).execute();
		bundle("p2resolved").stop();

		for (String name : List.of("p2updated", "p2resolved")) {
			// Dating the rewrite 5 s ahead makes it newer even when both writes share one
			// timestamp; p2same stays untouched and must not be backed up.
			jar(this.target, name, "Bundle-Description", "newer").setLastModified(System.currentTimeMillis() + 5000);
		}
		new ModuleLoader(_context).execute();

		for (String name : List.of("p2updated", "p2resolved")) {
			assertEquals("newer", bundle(name).getHeaders().get("Bundle-Description"), name);
			assertEquals(Bundle.ACTIVE, bundle(name).getState(), name);
		}
		// Backups are expected under temp/MOD/Backup/yyyyMM of the current month, named after the
		// jar plus a suffix; sorting puts p2resolved before p2updated.
		String[] backups = this.home.resolve("MOD/Backup/" + new SimpleDateFormat("yyyyMM").format(new Date())).toFile()
				.list();
		Arrays.sort(backups);
		assertEquals(2, backups.length);
		assertTrue(backups[0].startsWith("p2resolved_1.0.0.jar_") && backups[1].startsWith("p2updated_1.0.0.jar_"));
	}

	@Test
	void startAndStopModuleByLocation() throws Exception {
		jar(this.target, "p3module");
		ModuleLoader loader = new ModuleLoader(_context);
		loader.execute();
		Bundle b = bundle("p3module");
		b.stop();

		assertTrue(loader.startModule("P3MODULE_1.0.0.JAR"));
		assertEquals(Bundle.ACTIVE, b.getState());
		assertTrue(loader.stopModule("P3MODULE_1.0.0.JAR"));
		assertEquals(Bundle.UNINSTALLED, b.getState());
		// stopModule leaves the bundle uninstalled, so both calls that follow find no bundle at
		// that location and return false.
		assertFalse(loader.startModule("P3MODULE_1.0.0.JAR"));
		assertFalse(loader.stopModule("P3MODULE_1.0.0.JAR"));
	}

	/**
	 * The framework starts the packaged bundle jar: Activator runs the loader thread, whose first
	 * pass is followed by startAll, long before the next pass 30 s later.
	 */
	@Test
	void frameworkStartsPluginWhoseFirstPassIsFollowedByStartAll() throws Exception {
		jar(this.target, "p4late", "Module-Sequence", "1", "Import-Package", "p4.served");
		jar(this.target, "p4serve", "Module-Sequence", "2", "Export-Package", "p4.served");
		// p4late imports a package that only p4serve, installed after it, exports, so the expected
		// log line comes from startAll starting p4late after the pass. The plugin jar must already
		// be built under target.
		Bundle plugin = _context.installBundle(new File("target/kr.co.prilero.launcher.plugin.jar").toURI().toString());

		plugin.start();
		await(() -> bundle("p4late") != null && bundle("p4late").getState() == Bundle.ACTIVE);
		assertTrue(_log.contains("Component.started => P4LATE_1.0.0.JAR"));

		plugin.stop();
		await(() -> _log.contains("Module.ended"));
		plugin.uninstall();
	}

	@Test
	@Timeout(10)
	void runReturnsAtOnceWhenModuleManagementIsOff() throws Exception {
		Files.createDirectories(this.home.resolve("config"));
		// usable=false makes isModuleManagement false; the 10 s timeout fails the test if run does
		// not return.
		Files.writeString(this.home.resolve("config/module.config"), "usable=false\n");
		jar(this.target, "p5module");

		new ModuleLoader(_context).run();

		assertNull(bundle("p5module"));
	}

	@Test
	void missingTargetFolderSkipsThePass() throws Exception {
		// Without Lib/Target the pass is expected to log a load error and write no Module.modified
		// file.
		Files.delete(this.target.toPath());

		new ModuleLoader(_context).execute();

		assertTrue(_log.contains("Module.load.error : "));
		assertFalse(this.home.resolve("config/Module.modified").toFile().exists());
	}
}

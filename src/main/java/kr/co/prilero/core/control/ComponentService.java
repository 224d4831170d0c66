package kr.co.prilero.core.control;

import java.io.IOException;
import java.io.UncheckedIOException;

import kr.co.prilero.core.config.Settings;
import kr.co.prilero.core.log.Log;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;

public class ComponentService {

	private static String _MODULE_CONFIG_ = "module.config";

	/**
	 * Reads the key "usable" of module.config on every call. True when the file or the key is
	 * absent.
	 */
	public static boolean isModuleManagement() {
		try {
			Settings s = Settings.get(ComponentService._MODULE_CONFIG_);
			return s == null || !s.containsKey("usable") || Boolean.parseBoolean(s.getString("usable"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Starts every bundle of the running framework that is neither a fragment nor active, such as
	 * a module whose imports only a later module serves. Outside a framework there is nothing to
	 * start. A bundle that still fails is logged, and the others go on.
	 */
	public static void startAll() {
		Bundle self = FrameworkUtil.getBundle(ComponentService.class);
		if (self == null) {
			return;
		}
		for (Bundle b : self.getBundleContext().getBundles()) {
			if (b.getState() == Bundle.ACTIVE || b.getHeaders().get(Constants.FRAGMENT_HOST) != null) {
				continue;
			}
			try {
				b.start();
				Log.info(ComponentService.class, "Component.started => {0}", b.getLocation());
			} catch (BundleException e) {
				Log.error(ComponentService.class, "Component.start.fail: " + b.getLocation(), e);
			}
		}
	}
}

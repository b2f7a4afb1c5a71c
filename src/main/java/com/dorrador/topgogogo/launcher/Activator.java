/*
 * Records the started plug-in instance so getDefault can return it; before start runs, getDefault
 * returns null.
 */
package com.dorrador.topgogogo.launcher;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	private static Activator plugin;

	public static Activator getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}
}

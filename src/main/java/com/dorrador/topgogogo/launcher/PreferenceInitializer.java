/*
 * Registers a default for the times key in the plug-in's preference store, used while no other
 * value has been set.
 */
package com.dorrador.topgogogo.launcher;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public PreferenceInitializer() {

	}

	public void initializeDefaultPreferences() {
		// 获得配置对象
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		prefs.setDefault("times", "0123456789");
	}

}

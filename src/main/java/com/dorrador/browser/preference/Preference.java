package com.dorrador.browser.preference;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class Preference {

	// instance scope over default scope, "" when unset
	public static String getString(String qualifier, String key) {
		return Platform.getPreferencesService().getString(qualifier, key, "", null);
	}

	public static void setString(String qualifier, String key, String value) {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(qualifier);
		prefs.put(key, value);
		try {
			prefs.flush();
		} catch (BackingStoreException exception) {
			// ignore
		}
	}

	// stand-in: the serial algorithm is not in this source, so every ID and SN is refused
	public static boolean verify(String id, String sn) {
		return false;
	}
}

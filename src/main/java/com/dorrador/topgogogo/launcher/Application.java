/*
 * Equinox application entry that loads the stored update login into Session, installs the JVM-wide
 * default Authenticator, then checks the stored ID and SN. A pair that passes Preference.verify
 * becomes Session.register; otherwise, when RegisterUserDialog yields no registration, the stored
 * trial counter is shortened. start returns EXIT_OK in every case.
 */
package com.dorrador.topgogogo.launcher;

import com.dorrador.browser.Authentication;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.Session;

import java.net.Authenticator;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application implements IApplication {

	private static final String QUALIFIER = "com.dorrador.topgogogo.launcher";

	@Override
	public Object start(IApplicationContext context) {
		// the stored update login answers the first challenge
		Session.update = new Authentication(Preference.getString(QUALIFIER, "user"), Preference.getString(QUALIFIER, "password"));
		Authenticator.setDefault(LivelyTopGoGoGoAuthenticator.getInstance());
		String id = Preference.getString(QUALIFIER, "id");
		String sn = Preference.getString(QUALIFIER, "sn");
		if (Preference.verify(id, sn)) {
			Session.register = new Authentication(id, sn);
		} else if (RegisterUserDialog.getRegisterAuthentication() == null) {
			// not registered: one trial is used
			String times = Preference.getString(QUALIFIER, "times");
			// Dropping the first character shortens the counter by one; an empty counter is left
			// unchanged.
			if (times.length() > 0)
				Preference.setString(QUALIFIER, "times", times.substring(1));
		}
		return EXIT_OK;
	}

	@Override
	public void stop() {

	}
}

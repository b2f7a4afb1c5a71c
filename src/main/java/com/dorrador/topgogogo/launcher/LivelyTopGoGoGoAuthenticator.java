/*
 * Supplies network credentials when a server asks for them. The first challenge for a URL is
 * answered with the credentials in Session.update. A second challenge for the same URL, meaning
 * those were refused, opens UpdateUserDialog, and what the user enters is saved to preferences and
 * Session.update.
 */
package com.dorrador.topgogogo.launcher;

import com.dorrador.browser.Authentication;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.Session;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

public class LivelyTopGoGoGoAuthenticator extends Authenticator {

	private static LivelyTopGoGoGoAuthenticator INSTANCE = new LivelyTopGoGoGoAuthenticator();
	/**
	 * Last URL answered from Session.update. It is not cleared after prompting, so every further
	 * challenge for that URL opens the dialog again until a different URL is requested; a
	 * cancelled dialog returns null, which Authenticator treats as no credentials.
	 */
	private URL url = null;

	public static LivelyTopGoGoGoAuthenticator getInstance() {
		return INSTANCE;
	}

	private LivelyTopGoGoGoAuthenticator() {

	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// first request for a URL uses the stored credentials; a repeated request asks the user
		if (url == null || !url.equals(getRequestingURL())) {
			url = getRequestingURL();
			return new PasswordAuthentication(Session.update.getUser(), Session.update.getPassword().toCharArray());
		}
		Authentication auth = UpdateUserDialog.getAuthentication(this.getRequestingPrompt());
		if (auth != null) {
			// 保存密码
			Preference.setString("com.dorrador.topgogogo.launcher", "user", auth.getUser());
			Preference.setString("com.dorrador.topgogogo.launcher", "password", auth.getPassword());
			Session.update = new Authentication(auth.getUser(), auth.getPassword());
			return new PasswordAuthentication(auth.getUser(), auth.getPassword().toCharArray());
		}
		return null;
	}

}

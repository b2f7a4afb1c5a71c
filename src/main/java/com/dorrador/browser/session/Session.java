package com.dorrador.browser.session;

import com.dorrador.browser.Authentication;

public class Session {

	// the update subscription's login
	public static Authentication update;
	// the registered user, null while on trial
	public static Authentication register;
}

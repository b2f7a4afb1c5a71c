package com.dorrador.browser.action;

import org.eclipse.swt.program.Program;

public class GoAction {

	private static GoAction INSTANCE = new GoAction();

	public static GoAction getInstance() {
		return INSTANCE;
	}

	private GoAction() {

	}

	// the browser window is not part of the launcher: the desktop's web browser shows the page
	public void go(String url) {
		Program.launch(url);
	}
}

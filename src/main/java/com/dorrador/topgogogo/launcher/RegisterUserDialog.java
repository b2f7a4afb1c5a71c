/*
 * Shows a modal registration dialog asking for an ID and SN and returns the accepted pair.
 * getRegisterAuthentication runs the dialog on the SWT UI thread. okPressed closes it only after
 * the pair passes checking, saving it to preferences and Session.register. The trial button closes
 * it as a cancel, and Buy Now opens a purchase page while leaving the dialog open.
 */
package com.dorrador.topgogogo.launcher;

import com.dorrador.browser.Authentication;
import com.dorrador.browser.preference.Preference;
import com.dorrador.browser.session.Session;
import com.dorrador.browser.util.WindowsUtil;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RegisterUserDialog extends Dialog {

	/**
	 * Runs in place when the caller is already on a UI thread; otherwise syncExec blocks until the
	 * dialog closes on the default display. A null result means no valid registration was entered.
	 */
	public static Authentication getRegisterAuthentication() {
		// Holds the dialog's result so it can be read after syncExec returns.
		class UIOperation implements Runnable {
			public Authentication authentication;

			@Override
			public void run() {
				authentication = askForAuthentication();
			}
		}
		UIOperation uio = new UIOperation();
		if (Display.getCurrent() != null) {
			uio.run();
		} else
			Display.getDefault().syncExec(uio);
		return uio.authentication;
	}

	protected static Authentication askForAuthentication() {
		RegisterUserDialog ui = new RegisterUserDialog(null);
		ui.open();
		return ui.getAuthentication();
	}

	protected Authentication authentication = null;
	protected Text usernameField;
	protected Text passwordField;

	protected RegisterUserDialog(Shell parentShell) {
		super(parentShell);
		// Blocking open makes open() return only after the dialog closes, so askForAuthentication
		// can read the result straight after.
		setBlockOnOpen(true);
	}

	@Override
	@SuppressWarnings("restriction")
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Only US$18 to Register now");
	}

	protected Point getInitialSize() {
		return new Point(365, 140);
	}

	@Override
	public void create() {
		super.create();
		// The fields exist only once super.create() has built the dialog area, so selection and
		// focus must follow it.
		usernameField.selectAll();
		usernameField.setFocus();
	}

	/**
	 * Creates and returns the contents of the upper part of the dialog (above
	 * the button bar).
	 * 
	 * @param parent
	 *            the parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	protected Control createDialogArea(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(2, false));
		main.setLayoutData(new GridData(GridData.FILL_BOTH));

		{
			Label label = new Label(main, SWT.WRAP);
			label.setText("Input your ID and SN to register:");
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 2;
			label.setLayoutData(data);
		}
		{
			Label label = new Label(main, SWT.NONE);
			label.setText("ID:");
		}
		{
			usernameField = new Text(main, SWT.BORDER);
			usernameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		{
			Label passwordLabel = new Label(main, SWT.NONE);
			passwordLabel.setText("SN:");
		}
		{
			passwordField = new Text(main, SWT.BORDER | SWT.PASSWORD);
			passwordField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return main;
	}

	/**
	 * Creates the buttons for the button bar.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		createButton(parent, IDialogConstants.OK_ID, "Register", true);
		// Id 7 is not a JFace constant, so the base buttonPressed ignores it and only the override
		// below acts on it.
		createButton(parent, 7, "Buy Now", false);
		String times = Preference.getString("com.dorrador.topgogogo.launcher", "times");
		// The count is the length of the stored times string, e.g. three characters give "Trial (
		// 3 times left)"; an empty string disables the button.
		String text = "Trial ( " + times.length() + " times left)";
		Button trialButton = createButton(parent, IDialogConstants.CANCEL_ID, text, false);
		trialButton.setEnabled(times.length() > 0);
	}

	@Override
	protected void okPressed() {
		String id = usernameField.getText().trim();
		String sn = passwordField.getText().trim();
		// Both Preference.verify and the leading-digit rule on the ID must pass; otherwise an
		// error is shown and the dialog stays open for another try.
		if (Preference.verify(id, sn) && (id.startsWith("1") || id.startsWith("9"))) {
			Session.register = new Authentication(id, sn);
			// 保存密码
			Preference.setString("com.dorrador.topgogogo.launcher", "id", id);
			Preference.setString("com.dorrador.topgogogo.launcher", "sn", sn);
			authentication = new Authentication(usernameField.getText(), passwordField.getText());
			MessageDialog.openInformation(getShell(), "Thank you, ^-^", "Welcome to become our registered user, thank you!");
			super.okPressed();
		} else {
			MessageDialog.openError(getShell(), "Invalid ID and SN", "Sorry, the ID and SN you input is invalid.");
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == 7) {
			try {
				// A null from regGetBuyURL falls back to the fixed purchase address, and a failure
				// to start the process is swallowed.
				String url = WindowsUtil.regGetBuyURL("Livelybrowser.com", "Lively TopGoGoGo", "0");
				if (url == null)
					url = "http://www.regnow.com/softsell/nph-softsell.cgi?item=14649-9";
				Runtime.getRuntime().exec("explorer.exe \"" + url + "\"");
			} catch (IOException exception) {
				// ignore
			}
		}
		// Still passed up so that OK and the trial button reach okPressed and cancelPressed.
		super.buttonPressed(buttonId);
	}

	public Authentication getAuthentication() {
		return authentication;
	}
}

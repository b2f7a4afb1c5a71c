/*
 * Shows a modal dialog asking for a username and password under a caller-supplied message and
 * returns them. getAuthentication runs it on the SWT UI thread and returns null unless Update was
 * pressed. okPressed copies the fields into the result with no check. Subscribe opens a purchase
 * page in a new process and keeps the dialog open, while Cancel also sends the browser's GoAction
 * to that page before closing.
 */
package com.dorrador.topgogogo.launcher;

import com.dorrador.browser.Authentication;
import com.dorrador.browser.action.GoAction;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UpdateUserDialog extends Dialog {

	/**
	 * The message is final so the local Runnable class can capture it. The call runs in place on a
	 * UI thread, or otherwise through a blocking syncExec on the default display.
	 */
	public static Authentication getAuthentication(final String message) {
		class UIOperation implements Runnable {
			public Authentication authentication;

			@Override
			public void run() {
				authentication = askForAuthentication(message);
			}
		}
		UIOperation uio = new UIOperation();
		if (Display.getCurrent() != null) {
			uio.run();
		} else
			Display.getDefault().syncExec(uio);
		return uio.authentication;
	}

	protected static Authentication askForAuthentication(String message) {
		UpdateUserDialog ui = new UpdateUserDialog(null, message);

		ui.open();
		return ui.getAuthentication();
	}

	/**
	 * Prompt shown across both columns at the top; it is set in the constructor because
	 * createDialogArea reads it.
	 */
	protected String message;
	protected Authentication authentication = null;
	protected Text usernameField;
	protected Text passwordField;

	protected UpdateUserDialog(Shell parentShell, String message) {
		super(parentShell);
		this.message = message;
		// Blocking open lets askForAuthentication read the result right after open() returns.
		setBlockOnOpen(true);
	}

	@Override
	@SuppressWarnings("restriction")
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("US$6 Per Month to Update");
	}

	protected Point getInitialSize() {
		return new Point(350, 140);
	}

	@Override
	public void create() {
		super.create();
		// Runs after super.create() so that the text fields already exist.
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
			label.setText(message);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 2;
			label.setLayoutData(data);
		}
		{
			Label label = new Label(main, SWT.NONE);
			label.setText("Username:");
		}
		{
			usernameField = new Text(main, SWT.BORDER);
			usernameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		{
			Label passwordLabel = new Label(main, SWT.NONE);
			passwordLabel.setText("Passward:");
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
		createButton(parent, IDialogConstants.OK_ID, "Update", true);
		// Custom id 7 is ignored by the base buttonPressed and handled in the override below.
		createButton(parent, 7, "Subscribe", false);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == 7) {
			try {
				// An IOException from starting the process is swallowed; the dialog stays open
				// either way.
				Runtime.getRuntime().exec("explorer.exe http://www.browser-vendor.example/purchase.html");
			} catch (IOException exception) {
				// ignore
			}
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed() {
		// The texts are taken as typed, untrimmed, and the caller decides whether they work.
		authentication = new Authentication(usernameField.getText(), passwordField.getText());
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Cancel also opens the purchase page in the browser before closing, and getAuthentication
		// then returns null.
		GoAction.getInstance().go("http://www.browser-vendor.example/purchase.html");
		super.cancelPressed();
	}

	public Authentication getAuthentication() {
		return authentication;
	}
}

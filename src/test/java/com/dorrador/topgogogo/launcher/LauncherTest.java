/*
 * Boots the launcher bundle and its dependencies in one in-process Equinox framework, then runs
 * the application per test with EclipseStarter.run while SWT timers drive the dialogs it opens.
 * Each test queues handlers with on before the run, records dialog titles and texts in seen, and
 * afterwards checks that list and the saved preferences file. Tests run in method-name order over
 * one shared instance area, so preferences written by one test carry into the next.
 */
package com.dorrador.topgogogo.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.Bundle;

// the plug-in as run.sh starts it: the same bundles in Equinox, the application on this thread
@TestMethodOrder(MethodOrderer.MethodName.class)
class LauncherTest {

	/**
	 * Serves as the preference node, the bundle symbolic name store looks for, and the prefix of
	 * the application ID.
	 */
	static final String QUALIFIER = "com.dorrador.topgogogo.launcher";
	/**
	 * Dialog titles that on compares exactly with Shell.getText.
	 */
	static final String REGISTER = "Only US$18 to Register now";
	static final String UPDATE = "US$6 Per Month to Update";
	/**
	 * Temporary root holding the instance area under data, which preferences reads, and the
	 * configuration area.
	 */
	static File area;
	// the dialogs that showed, and what they showed, in order
	List<String> seen = new ArrayList<>();

	@BeforeAll
	static void startEquinox() throws Exception {
		area = Files.createTempDirectory("launcher").toFile();
		String bundles = "reference:file:" + new File("target/classes").getAbsolutePath();
		// target/dependency must exist; listFiles returns null otherwise and the loop throws.
		for (File jar : new File("target/dependency").listFiles()) {
			String name = jar.getName();
			// These three jars stay out of osgi.bundles; core.runtime gets @start so it is active
			// when the application calls Platform.getPreferencesService.
			if (!name.matches("org\\.eclipse\\.osgi-.*|org\\.eclipse\\.equinox\\.launcher-.*|osgi\\.annotation-.*"))
				bundles += ",reference:file:" + jar.getAbsolutePath() + (name.startsWith("org.eclipse.core.runtime-") ? "@start" : "");
		}
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.bundles", bundles);
		// With the app parent loader, bundle code loads SWT from the test's class loader, so
		// Display.getDefault here sees the application's shells.
		properties.put("org.osgi.framework.bootdelegation", "org.eclipse.swt.*");
		properties.put("osgi.parentClassloader", "app");
		properties.put("osgi.instance.area", new File(area, "data").toURI().toString());
		properties.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		// Selects which application EclipseStarter.run launches.
		properties.put("eclipse.application", QUALIFIER + ".application");
		EclipseStarter.setInitialProperties(properties);
		EclipseStarter.startup(new String[0], null);
	}

	@Test
	void register() throws Exception {
		on(REGISTER, shell -> {
			seen.add(button(shell, "Trial").getText());
			List<Text> fields = find(shell, Text.class);
			fields.get(0).setText("12345678");
			fields.get(1).setText("87654321");
			// Queued before pressing Register because the error dialog opens inside press; seen
			// shows it handled before stays is recorded.
			on("Invalid ID and SN", Shell::close);
			press(shell, "Register");
			seen.add(shell.isDisposed() ? "closed" : "stays");
			press(shell, "Trial");
		});
		EclipseStarter.run(null);
		// Ten trials are offered on a fresh instance area.
		assertEquals(List.of(REGISTER, "Trial ( 10 times left)", "Invalid ID and SN", "stays"), seen);
		assertEquals("123456789", preferences().get("times"));
	}

	@Test
	void trialsRunOut() throws Exception {
		store("times", "");
		on(REGISTER, shell -> {
			// Appending getEnabled makes the recorded text show whether Trial can still be
			// pressed.
			seen.add(button(shell, "Trial").getText() + button(shell, "Trial").getEnabled());
			shell.close();
		});
		EclipseStarter.run(null);
		assertEquals(List.of(REGISTER, "Trial ( 0 times left)false"), seen);
		// An empty counter stays empty, since Application only shortens a non-empty one.
		assertEquals("", preferences().get("times"));
	}

	@Test
	void updateLogin() throws Exception {
		store("user", "stored");
		store("password", "login");
		// Closing the register dialog ends the run, but the Authenticator it installed stays the
		// JVM default for the request below.
		on(REGISTER, Shell::close);
		EclipseStarter.run(null);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> logins = new ArrayList<>();
		server.createContext("/", exchange -> {
			String login = exchange.getRequestHeaders().getFirst("Authorization");
			// Drops the six-character "Basic " prefix and decodes user:password; null marks a
			// request without credentials.
			logins.add(login == null ? null : new String(Base64.getDecoder().decode(login.substring(6))));
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"updates\"");
			// Every request gets a 401 challenge, so the client keeps retrying with each login the
			// authenticator offers.
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		server.start();
		on(UPDATE, shell -> {
			List<Text> fields = find(shell, Text.class);
			fields.get(0).setText("alice");
			fields.get(1).setText("secret");
			// Catches the dialog the next 401 brings up; Cancel there ends the retries, leaving
			// getResponseCode at 401.
			on(UPDATE, dialog -> press(dialog, "Cancel"));
			press(shell, "Update");
		});
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/update").openConnection();
		int code = connection.getResponseCode();
		server.stop(0);
		assertEquals(401, code);
		// First try carries no header, the second the stored login, the third the one typed into
		// the dialog.
		assertEquals(Arrays.asList(null, "stored:login", "alice:secret"), logins);
		assertEquals(List.of(REGISTER, UPDATE, UPDATE), seen);
		Properties saved = preferences();
		assertEquals("alice:secret", saved.get("user") + ":" + saved.get("password"));
	}

	// acts on the shell titled so once it shows
	void on(String title, Consumer<Shell> step) {
		Display display = Display.getDefault();
		// Re-arms itself every 100 ms until a visible shell with that title exists; a dialog that
		// never shows keeps it polling.
		display.timerExec(100, () -> {
			for (Shell shell : display.getShells())
				if (shell.isVisible() && shell.getText().equals(title)) {
					// Recorded before the step, so dialogs the step opens follow it in seen.
					seen.add(title);
					step.accept(shell);
					return;
				}
			on(title, step);
		});
	}

	static void press(Shell shell, String label) {
		// Selection listeners run synchronously, so a dialog they open blocks here until it
		// closes.
		button(shell, label).notifyListeners(SWT.Selection, new Event());
	}

	static Button button(Shell shell, String label) {
		// Prefix match lets "Trial" find "Trial ( 10 times left)"; get throws when no button
		// matches.
		return find(shell, Button.class).stream().filter(button -> button.getText().startsWith(label)).findFirst().get();
	}

	/**
	 * Depth-first in child order, so index 0 is the first Text in the widget tree.
	 */
	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	// the plug-in's own Preference.setString, as Equinox loaded it
	static void store(String key, String value) throws Exception {
		// Calling through the bundle's class loader writes to the node the running application
		// reads; with no matching bundle nothing is stored.
		for (Bundle bundle : EclipseStarter.getSystemBundleContext().getBundles())
			if (QUALIFIER.equals(bundle.getSymbolicName()))
				bundle.loadClass("com.dorrador.browser.preference.Preference").getMethod("setString", String.class, String.class, String.class).invoke(null, QUALIFIER, key, value);
	}

	static Properties preferences() throws Exception {
		Properties properties = new Properties();
		// Reads the flushed .prefs file; it throws if nothing has been flushed yet.
		properties.load(new FileReader(new File(area, "data/.metadata/.plugins/org.eclipse.core.runtime/.settings/" + QUALIFIER + ".prefs")));
		return properties;
	}
}

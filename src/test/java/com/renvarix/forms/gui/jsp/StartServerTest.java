/*
 * Starts the server in a separate JVM that uses this test's classpath and gets two free loopback
 * ports as system properties. It waits until the HTTP port accepts connections, then fetches and
 * posts the forms and dialog pages and checks HTML fragments in order. A shared CookieManager
 * keeps one session across requests, so each post changes what the next page shows. At the end the
 * server is sent SHUTDOWN on its shutdown port and destroyed if it has not exited within 30
 * seconds.
 */
package com.renvarix.forms.gui.jsp;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The forms and dialog pages of the server that StartServer starts (in its own process, on free
 * loopback ports), fetched and posted over HTTP.
 */
public class StartServerTest {
	static Process server;
	static int httpPort, shutdownPort;

	@BeforeClass
	public static void start() throws Exception {
		// both held open at once, so that the two ports differ
		try (ServerSocket http = new ServerSocket(0); ServerSocket shutdown = new ServerSocket(0)) {
			httpPort = http.getLocalPort();
			shutdownPort = shutdown.getLocalPort();
		}
		// Server output and errors both go to a log file in target, which the start failure
		// message points to.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dforms.http.port=" + httpPort, "-Dforms.shutdown.port=" + shutdownPort, StartServer.class.getName())
				.redirectErrorStream(true).redirectOutput(new File("target/StartServerTest.log")).start();
		// Set before the first request, so HttpURLConnection sends the session cookie back and
		// every request in this class works on the same server session.
		CookieHandler.setDefault(new CookieManager());
		// Polls up to 120 times with 500 ms pauses, about a minute. The first connection that
		// succeeds ends start at once.
		for (int i = 0; i < 120; i++) {
			try (Socket s = new Socket("127.0.0.1", httpPort)) {
				return;
			} catch (Exception e) {
				Thread.sleep(500);
			}
		}
		fail("the server did not start, see target/StartServerTest.log");
	}

	@AfterClass
	public static void stop() throws Exception {
		// SHUTDOWN on the shutdown port asks the server process to exit. A failed connect is
		// ignored.
		try (Socket s = new Socket("127.0.0.1", shutdownPort); OutputStream os = s.getOutputStream()) {
			os.write("SHUTDOWN".getBytes());
		} catch (Exception e) {
			// already gone
		}
		// Gives the process 30 seconds to exit, then destroys it.
		if (!server.waitFor(30, java.util.concurrent.TimeUnit.SECONDS)) server.destroy();
	}

	/** GETs the page, or POSTs the form data when it is not null. */
	static String fetch(String page, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + "/" + page).openConnection();
		if (post != null) {
			// setDoOutput makes the request a POST. The caller passes the body already in
			// form-encoded form.
			c.setDoOutput(true);
			c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
		}
		// Any status but 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void assertOrder(String html, String... parts) {
		int at = 0;
		for (String p : parts) {
			// Each part is searched from the end of the previous match, so the parts must appear
			// in the given order without overlapping.
			int i = html.indexOf(p, at);
			assertTrue("no " + p + " after " + at + " in " + html, i >= 0);
			at = i + p.length();
		}
	}

	@Test
	public void formsPage() throws Exception {
		// The first GET shows the workbook's starting values, with 21 vacation days for Ann.
		String html = fetch("forms/", null);
		assertOrder(html, "<form method=\"post\" action=\".\"><table border=\"1\" class=\"vacation\">",
				"<td>Name</td><td colspan=\"2\"><input name=\"f0\" size=\"8\" value=\"Ann\"/>", "<input name=\"f1\" value=\"30\"/>",
				"<option value=\"Part-time\">Part-time</option>", "<td>Vacation days</td><td>21</td>",
				"<p>Dear Ann, you get 21 days a year.</p>");
		// Posting all four fields replaces them, and the computed days change from 21 to 27.
		html = fetch("forms/", "f0=Eve&f1=52&f2=10&f3=Full-time");
		assertOrder(html, "value=\"Eve\"", "value=\"52\"", "value=\"10\"", "<td>Vacation days</td><td>27</td>", "<p>Dear Eve,");
	}

	@Test
	public void dialogPage() throws Exception {
		String html = fetch("dialog/", null);
		assertOrder(html, "<h2>Applicant</h2>", "<h3>Personal data</h3>", "<td>Your name</td><td><input name=\"name\" value=\"Ann\"/>",
				"<input name=\"age\" value=\"30\"/>", "<select name=\"status\"><option selected>Single</option><option>Married</option>",
				"<h3>Family</h3>", "<option selected>No</option>", "<h2>Finances</h2>", "<h3>Income</h3>", "name=\"share\"");
		// The hidden question's label is not rendered at all.
		assertFalse(html.contains("How many?"));
		// age=abc fails integer validation, children=Yes reveals "How many?", and share=101 gives
		// the single counted error.
		html = fetch("dialog/", "age=abc&children=Yes&share=101&status=Married");
		assertOrder(html, "Invalid integer answer", "<option selected>Married</option>",
				"<option selected>Yes</option>", "How many?", "ERROR: The answer should be within 0 and 100", "Errors: 1");
		// In the same session, answering No hides the question again, and with a valid share no
		// error count line appears.
		html = fetch("dialog/", "children=No&share=5");
		assertFalse(html.contains("How many?") || html.contains("Errors:"));
	}
}

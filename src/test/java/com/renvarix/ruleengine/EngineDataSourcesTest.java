/*
 * Loads the engine example workbook and its include over an http: URI with basic authentication,
 * and over a db: URI after the DB tool has uploaded the folder. Both paths are checked by the NY
 * total income of 175000.5.
 */
package com.renvarix.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renvarix.db.admin.DB;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * The example workbook and its include load from http: with basic authentication, and
 * from db: after the DB tool uploaded them (from a file: URL: OpenRulesEngineTest).
 */
public class EngineDataSourcesTest {

	static double totalNY(String uri) {
		return (Double) new OpenRulesEngine(uri).run("totalIncome", "NY");
	}

	@Test
	public void httpWithBasicAuth() throws Exception {
		// Binding to port 0 on the loopback address lets the system pick a free port, which is
		// read back into the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved under the examples folder; a missing file gives 404
			// with length -1, meaning no body is sent.
			File f = new File("examples", exchange.getRequestURI().getPath());
			byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		}).setAuthenticator(new BasicAuthenticator("rules") {
			public boolean checkCredentials(String user, String password) {
				return user.equals("user") && password.equals("secret");
			}
		});
		server.start();
		try {
			String at = "127.0.0.1:" + server.getAddress().getPort() + "/engine/Main.xlsx";
			assertEquals(175000.5, totalNY("http://user:secret@" + at), 0);
			try {
				// Without credentials the server refuses the request, and the load surfaces this
				// as a RuntimeException.
				totalNY("http://" + at);
				fail("loaded without credentials");
			} catch (RuntimeException e) {
				// 401
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void dbAfterUpload() throws Exception {
		File dir = Files.createTempDirectory("dbstore").toFile();
		System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
		Properties props = new Properties();
		try (java.io.FileReader in = new java.io.FileReader("db.properties")) {
			props.load(in);
		}
		// The project's db.properties is copied with its URL pointed at a new embedded Derby
		// database in a temp folder, so the test never touches a shared database.
		props.setProperty("db.url", "jdbc:derby:" + new File(dir, "db").getPath() + ";create=true");
		File propsFile = new File(dir, "db.properties");
		try (FileWriter out = new FileWriter(propsFile)) {
			props.store(out, null);
		}
		// DB_PROPERTIES points the DB tool at this copy; it is cleared in finally so later tests
		// do not inherit it.
		System.setProperty("DB_PROPERTIES", propsFile.getPath());
		try {
			// The tool is run with "-i" before "-u" uploads examples/engine under the name "ex",
			// which "db:ex/Main.xlsx" then refers to.
			DB.main(new String[] { "-i" });
			DB.main(new String[] { "-u", "ex", "-f", "examples/engine" });
			assertEquals(175000.5, totalNY("db:ex/Main.xlsx"), 0);
		} finally {
			System.clearProperty("DB_PROPERTIES");
		}
	}
}

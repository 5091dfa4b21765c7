/*
 * Runs the storage command-line tool end to end on an embedded Derby database that is new for each
 * test. setUp writes a properties file and publishes its path in the DB_PROPERTIES system
 * property. db() then calls DB.main with flags and returns everything printed. roundTrip
 * initialises the store, uploads a file and a directory under a key prefix, then lists, downloads
 * and removes by wildcard. errors checks the messages for a duplicate key, an absent key and an
 * absent local file.
 */
package com.renvarix.db.admin;

import static org.junit.Assert.*;

import com.renvarix.db.DbDataSourceHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the storage tool through DB.main on an embedded Derby database in a temporary folder.
 */
public class DBTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Starts from the handler's defaults and overrides only the URL. create=true makes Derby
		// build the database on first connect inside the temporary folder.
		Properties props = new DbDataSourceHandler().getDefaultProperties();
		props.setProperty("db.url", "jdbc:derby:" + tmp.getRoot().getAbsolutePath() + "/db;create=true");
		File file = tmp.newFile("db.properties");
		FileOutputStream os = new FileOutputStream(file);
		props.store(os, null);
		os.close();
		// DB_PROPERTIES is a JVM-wide system property, so it has to be set before DB.main runs.
		System.setProperty("DB_PROPERTIES", file.getPath());
	}

	/** Runs the tool and returns what it printed to System.out and System.err. */
	private String db(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush is on, so anything written just before DB.main returns is already in buf.
		PrintStream ps = new PrintStream(buf, true);
		System.setOut(ps);
		System.setErr(ps);
		try {
			DB.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	private File write(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	/**
	 * Gives deterministic, non-constant content: byte i is i*31+7 cut to a byte, e.g. 7, 38, 69
	 * for i = 0, 1, 2.
	 */
	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 31 + 7);
		return b;
	}

	@Test
	public void roundTrip() throws Exception {
		assertFalse(db("-i").contains("ERROR"));
		File one = write("one.xls", bytes(5000));
		write("dir/a.xlsx", "a".getBytes());
		File b = write("dir/sub/b.xls", bytes(300));
		assertTrue(db("-u", "one.xls", "-f", one.getPath()).contains("Done."));
		// Uploading a directory under key "rules" stores each file by its relative path, so
		// dir/sub/b.xls becomes rules/sub/b.xls, as the listing checks.
		db("-u", "rules", "-f", new File(tmp.getRoot(), "dir").getPath());

		String all = db("-l");
		for (String key : new String[] { "one.xls", "rules/a.xlsx", "rules/sub/b.xls" })
			assertTrue(all, all.contains(key + "\n"));
		String some = db("-l", "rules/*");
		assertTrue(some.contains("rules/a.xlsx") && some.contains("rules/sub/b.xls"));
		assertFalse(some.contains("one.xls"));

		File out = new File(tmp.getRoot(), "out.xls");
		db("-d", "rules/sub/b.xls", "-f", out.getPath());
		// The downloaded file must equal the uploaded one byte for byte.
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(out.toPath()));

		// The wildcard remove deletes every rules/ entry and keeps one.xls.
		db("-rm", "rules/*");
		all = db("-l");
		assertTrue(all.contains("one.xls"));
		assertFalse(all.contains("rules/"));
	}

	@Test
	public void errors() throws Exception {
		db("-i");
		File f = write("a.xls", bytes(10));
		db("-u", "k.xls", "-f", f.getPath());
		// The second upload of an existing key must fail. Only the last printed line is compared,
		// so earlier output does not matter.
		assertEquals("ERROR: Data entry for 'k.xls' is already in the database",
				lastLine(db("-u", "k.xls", "-f", f.getPath())));

		File out = new File(tmp.getRoot(), "none.xls");
		assertEquals("ERROR: Record with key [nokey] not found", lastLine(db("-d", "nokey", "-f", out.getPath())));
		// A failed download must not create the target file.
		assertFalse(out.exists());

		// Here the whole output must equal the error text, so nothing else may be printed.
		assertEquals("ERROR: File 'missing.xls' not found", db("-u", "k2", "-f", "missing.xls"));
	}

	/**
	 * Returns the text after the last '\n'. With no newline, lastIndexOf gives -1 and the whole
	 * text is returned.
	 */
	private static String lastLine(String text) {
		return text.substring(text.lastIndexOf('\n') + 1);
	}
}

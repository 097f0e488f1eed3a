/*
 * Runs TestData.main in a child JVM to fill TEST_PERSON in a local database, then checks in this
 * JVM that the stored columns are encrypted and that DBDYDao decrypts them. The test makes a
 * keytool keystore, loads the shipped DBDYPOHandle settings and overrides only the certificate
 * keys, then recreates and empties TEST_PERSON. The child gets a classpath with the test classes
 * last, the database settings as system properties, and the override file as args[0]. It starts in
 * this class's main, which loads that file before TestData runs. The child's exit code and output
 * are checked, then the rows are read raw and through DBDYDao, and finally deleted.
 */
package com.telrabex.frameext.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrabex.frameext.simpledb.DBDYDao;
import com.telrabex.frameext.simpledb.DBDYPO;
import com.telrabex.framework.service.MessageService;
import com.telrabex.framework.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * TestData.main against this machine's MariaDB, with the settings shipped beside its class. It runs
 * in its own JVM with the main classes ahead of the test classes, since TestData finds its files from the
 * folder of its package.
 */
public class TestDataTest {
	/**
	 * The test connects to this URL as root with an empty password, and the child receives the
	 * same values as system properties.
	 */
	private static final String URL = "jdbc:mysql://127.0.0.1:3306/test?useunicode=true&characterEncoding=utf-8";

	/**
	 * The shipped settings name the keystore /e9rj_data/cert/e9rj_data.pfx; the run keeps off that path by
	 * loading InitCertificateData first from the settings file args[0], naming a keytool-made keystore.
	 */
	public static void main(String[] args) throws Exception {
		// The override must be loaded before anything reads the certificate settings, or the
		// shipped keystore path would be used.
		MessageService.addMessageFromFile(args[0]);
		// Class.forName runs InitCertificateData's static initialization now, while the args[0]
		// values are in force, rather than when TestData first touches it.
		Class.forName(InitCertificateData.class.getName());
		TestData.main(new String[0]);
	}

	@Test
	public void mainWritesTenEncryptedRowsThatReadBackDecrypted() throws Exception {
		File ks = FieldEncryptionTest.keystore("testdata", "testdata-pass");
		// The parent needs the same column entries as the child, or DBDYDao here would not know
		// which columns to decrypt.
		MessageService.addMessageFromFile("target/classes/com/telrabex/DBDYPOHandle.properties");
		// Only the three certificate keys are overridden, so the parent decrypts with the same
		// keystore that the child used to encrypt.
		FieldEncryptionTest.settings("testdata.properties", "DBDYPO_CERTIFICATE=" + StringUtil.encrypt(ks.getPath()),
				"DBDYPO_CERTIFICATE_ALIAS=" + StringUtil.encrypt("testdata"),
				"DBDYPO_CERTIFICATE_PRIVATEKEY=" + StringUtil.encrypt("testdata-pass"));

		Connection conn = DriverManager.getConnection(URL, "root", "");
		// The schema file is run as one statement.
		String schema = new String(Files.readAllBytes(new File("src/main/resources/com/telrabex/TEST_PERSON.sql").toPath()), "UTF-8");
		conn.createStatement().execute(schema);
		// Emptying the table makes the count of 10 below depend only on what the child writes.
		conn.createStatement().execute("delete from TEST_PERSON");

		String cp = System.getProperty("java.class.path");
		String testClasses = new File("target/test-classes").getAbsolutePath();
		// Removes target/test-classes and appends it at the end, so the child finds TestData's
		// resource files beside the main classes first.
		cp = cp.replace(testClasses + File.pathSeparator, "") + File.pathSeparator + testClasses;
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, "-Dtestdata.db.url=" + URL,
				"-Dtestdata.db.user=root", "-Dtestdata.db.password=", TestDataTest.class.getName(),
				new File("target/enc-test/testdata.properties").getAbsolutePath()).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		// All output is read before waitFor, so the child cannot stall on a full pipe; the text
		// also serves as the message of the assertions below.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		String printed = out.toString("UTF-8");
		assertEquals(printed, 0, p.waitFor());
		// The child prints, on its own line, the encrypted form of the shipped keystore path.
		assertTrue(printed, printed.contains("\n" + StringUtil.encrypt("/e9rj_data/cert/e9rj_data.pfx") + "\n"));
		// This marker shows the child got as far as its decryption step.
		assertTrue(printed, printed.contains("--解密开始"));

		ResultSet rs = conn.createStatement().executeQuery("select IDCARD, ADDRESS from TEST_PERSON");
		int n = 0;
		for (; rs.next(); n++) {
			// IDCARD is stored signed, so it splits into the data and the signature.
			assertEquals(2, rs.getString(1).split("/@@@@@/").length);
			assertFalse(rs.getString(1).contains("身份证"));
			assertFalse(rs.getString(2).contains("压结合"));
		}
		assertEquals(10, n);
		// Set before the select below and left set for the rest of this JVM.
		DBDYPO.I_DEBUG = 1;
		DBDYPO bean = new DBDYPO("TEST_PERSON", "PERSON_ID");
		// The bean has no key value, so this condition is what lets selectByID run.
		bean.setWhereOrderBySql("C1 is not null");
		Set<String> idcards = new HashSet<String>();
		for (DBDYPO row : DBDYDao.selectByID(conn, bean)) {
			idcards.add(row.getString("IDCARD"));
			// ADDRESS decrypts to text that ends in the fixed suffix.
			assertTrue(row.getString("ADDRESS"), row.getString("ADDRESS").endsWith("\u5b57\u7b26\u4e32\u4e32"));
		}
		// Ten distinct decrypted IDCARD values means each row decrypted to its own value.
		assertEquals(10, idcards.size());
		assertTrue(idcards.contains("身份证=1234567890987654321,10"));
		conn.createStatement().execute("delete from TEST_PERSON");
		conn.close();
	}
}

/*
 * Tests that DBDYDao encrypts the configured ENC_PERSON columns on insert and update, decrypts
 * them on select, and refuses rows whose stored values were altered. setUp builds a keytool
 * keystore, loads settings that name it and describe two column entries, points the log at a fresh
 * SQLite file, and recreates the table on the shared connection. Each test writes through DBDYDao
 * and reads raw values with plain JDBC (stored/store), so it can see the ciphertext and edit it
 * behind the DAO's back. The tests use distinct row ids, but the TB_LOGS assertion counts every
 * encryption logged since setUp.
 */
package com.telrabex.frameext.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.frameext.simpledb.DBDYDao;
import com.telrabex.frameext.simpledb.DBDYPO;
import com.telrabex.framework.service.MessageService;
import com.telrabex.framework.utils.CertificateUtil;
import com.telrabex.framework.utils.StringUtil;
import com.telrabex.test.ExampleApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** DBDYDao encrypts, signs, checks and decrypts the configured columns, and logs to SQLite. */
public class FieldEncryptionTest {
	/**
	 * Absolute, so the keystore and log paths written into the settings do not depend on the
	 * process's working directory.
	 */
	private static final File DIR = new File("target/enc-test").getAbsoluteFile();
	/**
	 * Removed in setUp, so TB_LOGS holds only rows logged during this class's run.
	 */
	private static final File LOG_DB = new File(DIR, "log/enc_log.db");
	/**
	 * Opened in setUp and shared by every test and helper; tearDown closes it only if it was
	 * opened.
	 */
	private static Connection conn;

	/** Test-only: a PKCS12 keystore with a new RSA key, made by keytool; it is trusted by nothing. */
	static File keystore(String alias, String password) throws Exception {
		// keytool does not create missing parent folders, so the folder must exist before it runs.
		DIR.mkdirs();
		File ks = new File(DIR, alias + ".p12");
		// Removing any earlier store means each run gets one fresh key under the alias rather than
		// meeting an alias already present in the file.
		ks.delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-keysize", "2048", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-alias", alias, "-storepass", password,
				"-dname", "CN=" + alias, "-validity", "30").redirectErrorStream(true).start();
		// Drains the merged output until end of stream, so keytool cannot block on a full pipe
		// before waitFor returns.
		while (p.getInputStream().read() >= 0) {
		}
		// A non-zero exit fails the test here rather than later, when the settings point at a
		// keystore that was never written.
		assertEquals("keytool", 0, p.waitFor());
		return ks;
	}

	/** Test-only: writes key=value lines to a properties file and loads it with MessageService. */
	static void settings(String name, String... lines) throws Exception {
		File f = new File(DIR, name);
		// ISO-8859-1 is the encoding the properties format reads.
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "ISO-8859-1");
		for (String line : lines) {
			// Backslashes are doubled because the properties format reads a backslash as an
			// escape; without this, a Windows keystore path would lose its separators.
			w.write(line.replace("\\", "\\\\") + "\n");
		}
		w.close();
		// The settings take effect as soon as they are loaded, so anything that reads them must
		// run after this call.
		MessageService.addMessageFromFile(f.getPath());
	}

	@BeforeClass
	public static void setUp() throws Exception {
		ExampleApp.start();
		// The alias and password given here must match the CERTIFICATE_ALIAS and
		// CERTIFICATE_PRIVATEKEY values written below.
		File ks = keystore("enc", "enc-pass");
		LOG_DB.delete();
		// The certificate values go through StringUtil.encrypt before they are written. TABLE_SUM
		// must equal the number of TABLE_n entries (two here). The tests bear out the fields of
		// each entry. A last field of 1 stores data, the separator and a signature; 0 stores only
		// the data. The fourth field lists the columns whose values go into the encrypted payload
		// and whose later change makes the row be refused: ENC_ID and NAME for IDCARD.
		settings("enc.properties", "DBDYPO_ENCRYPT_DECRYPT=true",
				"DBDYPO_ENCRYPT_CLASS=com.telrabex.frameext.security.EncryptDBDYPO",
				"DBDYPO_DECRYPT_CLASS=com.telrabex.frameext.security.DecryptDBDYPO",
				"DBDYPO_CERTIFICATE=" + StringUtil.encrypt(ks.getPath()),
				"DBDYPO_CERTIFICATE_ALIAS=" + StringUtil.encrypt("enc"),
				"DBDYPO_CERTIFICATE_PRIVATEKEY=" + StringUtil.encrypt("enc-pass"),
				"DBDYPO_TABLE_SUM=2",
				"DBDYPO_TABLE_1=ENC_PERSON/IDCARD/IDCARD/ENC_ID,NAME/1",
				"DBDYPO_TABLE_2=ENC_PERSON/PHONE/PHONE/ENC_ID/0",
				"DBDYPO_LOG_SWITCH=true",
				"DBDYPO_LOG_DB=" + LOG_DB.getPath(),
				"DBDYPO_LOG_CREATE_TABLE=create table TB_LOGS(ID integer primary key autoincrement,TABLE_NAME text,"
						+ "COLUMN_NAME text,COLUMN_VALUE text,CONFIG_INFO text,CREATE_DATE text,ENCRYPT_DATA text)");
		// The table is dropped and recreated, so rows from an earlier run cannot clash with the
		// fixed ids used by the tests.
		conn = DBConn.getConnection();
		Statement st = conn.createStatement();
		st.execute("drop table if exists ENC_PERSON");
		st.execute("create table ENC_PERSON(ENC_ID varchar(20) primary key, NAME varchar(50), IDCARD text, PHONE text)");
		st.close();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// conn is still null if setUp failed before opening it.
		if (conn != null) {
			conn.createStatement().execute("drop table if exists ENC_PERSON");
			DBConn.closeConnection(conn);
		}
	}

	private static void insert(String id, String name, String idcard, String phone) {
		DBDYPO bean = new DBDYPO("ENC_PERSON", "ENC_ID");
		bean.set("ENC_ID", id);
		bean.set("NAME", name);
		bean.set("IDCARD", idcard);
		bean.set("PHONE", phone);
		// A count other than 1 means the DAO did not write the row, and the test stops here.
		assertEquals(1, DBDYDao.insert(conn, bean));
	}

	private static DBDYPO[] select(String id) {
		DBDYPO bean = new DBDYPO("ENC_PERSON", "ENC_ID");
		bean.set("ENC_ID", id);
		// Returns the decrypted rows, or null when a stored value fails its check, as
		// tamperedRowsAreRefused relies on.
		return DBDYDao.selectByID(conn, bean);
	}

	private static String stored(String column, String id) throws Exception {
		// Reads around DBDYDao, so the value comes back exactly as stored, with no decryption.
		PreparedStatement ps = conn.prepareStatement("select " + column + " from ENC_PERSON where ENC_ID=?");
		ps.setString(1, id);
		ResultSet rs = ps.executeQuery();
		// The row is assumed to exist; rs.getString throws if next() found none.
		rs.next();
		String v = rs.getString(1);
		ps.close();
		return v;
	}

	private static void store(String column, String id, String value) throws Exception {
		// Writes around DBDYDao, so the value is stored as given, unencrypted and unsigned.
		PreparedStatement ps = conn.prepareStatement("update ENC_PERSON set " + column + "=? where ENC_ID=?");
		ps.setString(1, value);
		ps.setString(2, id);
		assertEquals(1, ps.executeUpdate());
		ps.close();
	}

	@Test
	public void insertAndUpdateEncryptAndSelectDecrypts() throws Exception {
		insert("p1", "Li Lei", "110101199001011234", "13800000001");
		String idcard = stored("IDCARD", "p1");
		String phone = stored("PHONE", "p1");
		// IDCARD has flag 1, so its stored value splits into exactly two parts: the data and the
		// signature.
		assertEquals("signed entry: data/@@@@@/signature", 2, idcard.split("/@@@@@/").length);
		assertFalse(idcard.contains("110101199001011234"));
		// PHONE has flag 0: no separator and no plain number.
		assertFalse("unsigned entry", phone.contains("/@@@@@/") || phone.contains("13800000001"));

		DBDYPO[] rows = select("p1");
		assertEquals(1, rows.length);
		assertEquals("110101199001011234", rows[0].getString("IDCARD"));
		assertEquals("13800000001", rows[0].getString("PHONE"));

		DBDYPO bean = new DBDYPO("ENC_PERSON", "ENC_ID");
		bean.set("ENC_ID", "p1");
		bean.set("PHONE", "13900000002");
		assertEquals(1, DBDYDao.update(conn, bean));
		assertFalse(stored("PHONE", "p1").contains("13900000002"));
		// The update bean sets only PHONE, so the IDCARD entry is skipped and its stored value
		// stays byte for byte the same.
		assertEquals("an entry whose column the bean lacks is left alone", idcard, stored("IDCARD", "p1"));
		rows = select("p1");
		assertEquals("13900000002", rows[0].getString("PHONE"));
		assertEquals("110101199001011234", rows[0].getString("IDCARD"));

		// one TB_LOGS row per encryption: two for the insert, one for the update; no plain source value
		Connection lite = DriverManager.getConnection("jdbc:sqlite:" + LOG_DB.getPath());
		ResultSet rs = lite.createStatement().executeQuery(
				"select TABLE_NAME,COLUMN_NAME,COLUMN_VALUE,CONFIG_INFO,ENCRYPT_DATA from TB_LOGS order by ID");
		List<String> logged = new ArrayList<String>();
		String last = null;
		while (rs.next()) {
			logged.add(rs.getString(1) + "." + rs.getString(2) + " " + rs.getString(4));
			// The prefix 1380000 covers the first phone number, so no logged source value may
			// contain either plain value.
			assertFalse(rs.getString(3), rs.getString(3).contains("110101199001011234") || rs.getString(3).contains("1380000"));
			// COLUMN_VALUE is the JSON payload, and every entry carries the ENC_ID of row p1.
			assertTrue(rs.getString(3), rs.getString(3).contains("\"ENC_ID\":\"p1\""));
			last = rs.getString(5);
		}
		lite.close();
		// The insert logs PHONE before IDCARD, and the update logs only PHONE, so there are three
		// rows in ID order.
		assertEquals("[ENC_PERSON.PHONE ENC_PERSON/PHONE/PHONE/ENC_ID/0, ENC_PERSON.IDCARD ENC_PERSON/IDCARD/IDCARD/ENC_ID,NAME/1, "
				+ "ENC_PERSON.PHONE ENC_PERSON/PHONE/PHONE/ENC_ID/0]", logged.toString());
		// The last ENCRYPT_DATA equals the ciphertext that the update stored in PHONE.
		assertEquals(stored("PHONE", "p1"), last);
	}

	@Test
	public void tamperedRowsAreRefused() throws Exception {
		for (String id : new String[] { "t1", "t2", "t3", "t4", "t5" }) {
			insert(id, "Name " + id, "ID-" + id, "PHONE-" + id);
		}
		String[] t1 = stored("IDCARD", "t1").split("/@@@@@/");
		String[] t2 = stored("IDCARD", "t2").split("/@@@@@/");
		String forged = "{\"IDCARD\":\"FORGED\",\"ENC_ID\":\"t1\",\"NAME\":\"Name t1\"}";
		// The public key alone is enough to make data that decrypts, so only the old signature
		// stands between this forgery and acceptance.
		forged = CertificateUtil.encryptByPublicKey(forged, InitCertificateData.getPublicKey());
		store("IDCARD", "t1", forged + "/@@@@@/" + t1[1]); // new data made with the public key, old signature
		// t2 keeps only the data part, so the IDCARD signature is missing.
		store("IDCARD", "t2", t2[0]); // signature dropped from a signed entry
		// NAME is a checked column of the IDCARD entry, so changing it invalidates that entry's
		// signature.
		store("NAME", "t3", "Changed"); // a checked column changed
		store("PHONE", "t4", "not-encrypted"); // an unsigned value that does not decrypt
		// Each kind of tampering makes selectByID return null for the whole row, not a row with a
		// blank column.
		for (String id : new String[] { "t1", "t2", "t3", "t4" }) {
			assertNull(id, select(id));
		}
		// t5 is untouched, so it proves the refusals come from the edits and not from the keys.
		DBDYPO[] rows = select("t5");
		assertNotNull(rows);
		assertEquals("ID-t5", rows[0].getString("IDCARD"));
		assertEquals("PHONE-t5", rows[0].getString("PHONE"));

		// A null NAME is encrypted and checked as it stands, so the row still reads back.
		insert("n1", null, "ID-n1", "PHONE-n1"); // a checked column left empty is no tampering
		assertEquals("ID-n1", select("n1")[0].getString("IDCARD"));
	}
}

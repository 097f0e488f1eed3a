/*
 * Tests DBDYDao's write and read operations on MariaDB through DBDYPO beans for db_person. Before
 * each test the table is created if needed and emptied on a new default connection; after each
 * test that connection is closed. person() builds a bean with a chosen key-field name, and value()
 * reads a single value back with plain SQL to check what was written. The tests cover the LOG text
 * left in a map, partial updates, key changes, lower-case key names, sequence fields, arrays that
 * stop at the first failure, and the null and 0 results for bad input.
 */
package com.telrabex.frameext.simpledb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrabex.test.ExampleApp;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** DBDYPO rows written and read through DBDYDao on MariaDB. */
public class DBDYDaoTest {
	/**
	 * Each test gets its own connection, so no test sees another's open state.
	 */
	private Connection c;

	@Before
	public void table() throws Exception {
		ExampleApp.start();
		c = DBConn.getConnection();
		DBOperate.execute(c, "create table if not exists db_person (person_id int primary key, name varchar(40), birth date, score decimal(6,2))");
		DBOperate.execute(c, "delete from db_person");
	}

	@After
	public void close() {
		DBConn.closeConnection(c);
	}

	/**
	 * The key name is passed in, so tests can give it in upper or lower case; id is an Object, so
	 * either a String or an Integer can be set.
	 */
	private static DBDYPO person(String key, Object id, String name) {
		DBDYPO p = new DBDYPO("db_person", key);
		p.set("PERSON_ID", id);
		p.set("NAME", name);
		return p;
	}

	private Object value(String sql) {
		return DBDYDao.selectOneFieldValueBySQL(c, sql);
	}

	@Test
	public void insertSelectUpdateDelete() {
		Map<String, String> hm = new HashMap<String, String>();
		DBDYPO p = person("PERSON_ID", "1", "Ann");
		p.set("BIRTH", "2000-01-02");
		p.set("SCORE", "7.5");
		assertEquals(1, DBDYDao.insert(hm, c, p));
		// The LOG entry starts with CRLF and the table name, then lists column=value pairs in
		// lower case, in the order they were set.
		assertEquals("\r\ndb_person，insert操作,person_id=1,name=Ann,birth=2000-01-02,score=7.5", hm.get("LOG"));
		// For an array, insert returns the number of rows written: three here.
		assertEquals(3, DBDYDao.insert(c, new DBDYPO[] { person("PERSON_ID", 2, "Bo"), person("PERSON_ID", 3, "Cy"), person("PERSON_ID", 4, "Di") }));

		DBDYPO[] found = DBDYDao.selectByID(c, person("PERSON_ID", 1, null));
		assertEquals(1, found.length);
		assertEquals("Ann", found[0].get("NAME"));
		assertEquals("db_person", found[0].getTableName());
		// BIRTH comes back as a date object whose toString gives yyyy-MM-dd.
		assertEquals("2000-01-02", found[0].get("BIRTH").toString());
		assertEquals(1, DBDYDao.selectByID2List(c, person("PERSON_ID", 1, null)).size());

		// The key changes from 1 to 5 through PERSON_ID_OLD; only the updateField columns are written.
		DBDYPO u = person("PERSON_ID", "5", "Ann B");
		u.set("SCORE", "9");
		u.set("PERSON_ID_OLD", "1");
		u.setUpdateField("PERSON_ID,NAME");
		assertEquals(1, DBDYDao.update(hm, c, u));
		// The update LOG names only the two updateField columns, so SCORE 9 is neither logged nor
		// written.
		assertTrue(hm.get("LOG"), hm.get("LOG").endsWith("\r\ndb_person，update操作,person_id=5,name=Ann B"));
		assertEquals("Ann B", value("select name from db_person where person_id = 5"));
		// No row 1 is left, which shows the update moved the key rather than adding row 5.
		assertEquals(0L, ((Number) value("select count(*) from db_person where person_id = 1")).longValue());
		// Without updateField the columns set are written, an empty value as null; the others stay.
		u = person("PERSON_ID", 5, "Ann C");
		u.set("BIRTH", "");
		assertEquals(1, DBDYDao.update(c, u));
		assertNull(value("select birth from db_person where person_id = 5"));
		// SCORE keeps the 7.5 written earlier, shown with the column's two decimals as 7.50.
		assertEquals("7.50", value("select score from db_person where person_id = 5").toString());
		// A single-bean update returns 2 even when no row has id 99, so the result is not a count
		// of changed rows; the two-bean array below also returns 2.
		assertEquals(2, DBDYDao.update(c, person("PERSON_ID", 99, "Nobody")));
		assertEquals(2, DBDYDao.update(c, new DBDYPO[] { person("PERSON_ID", 2, "Bo 2"), person("PERSON_ID", 3, "Cy 2") }));

		DBDYPO[] all = DBDYDao.selectBySQL(c, "select person_id, name from db_person order by person_id");
		assertEquals(4, all.length);
		// Keys come back upper-cased, and the int column comes back as an Integer.
		assertEquals(Integer.valueOf(2), all[0].get("PERSON_ID"));
		assertEquals("Bo 2", all[0].get("NAME"));
		List list = DBDYDao.selectBySQL2List(c, "select name from db_person where person_id > 3 order by person_id");
		// Rows above 3 are 4 (Di) and 5 (Ann C), so index 1 is row 5.
		assertEquals("Ann C", ((DBDYPO) list.get(1)).get("NAME"));

		assertEquals(1, DBDYDao.delete(hm, c, person("PERSON_ID", 5, null)));
		// The delete LOG keeps the key name as given, its value, and the SQL that was run.
		assertTrue(hm.get("LOG"), hm.get("LOG").endsWith("\r\ndb_person，delete操作,PERSON_ID=5,delete from db_person where 1=1 and PERSON_ID = ?"));
		assertEquals(2, DBDYDao.delete(c, new DBDYPO[] { person("PERSON_ID", 2, null), person("PERSON_ID", 3, null) }));
		// Only row 4 is left after deleting 5, then 2 and 3.
		assertEquals(1L, ((Number) value("select count(*) from db_person")).longValue());
	}

	@Test
	public void lowerCaseKeyField() {
		// Every operation accepts the key field name in lower case.
		assertEquals(1, DBDYDao.insert(c, person("person_id", 7, "Eve")));
		assertEquals("Eve", DBDYDao.selectByID(c, person("person_id", 7, null))[0].get("NAME"));
		assertEquals(1, DBDYDao.update(c, person("person_id", 7, "Eve 2")));
		assertEquals("Eve 2", value("select name from db_person where person_id = 7"));
		assertEquals(1, DBDYDao.delete(c, person("person_id", 7, null)));
		assertNull(value("select name from db_person where person_id = 7"));
	}

	@Test
	public void sequenceInsertLogsEachValueUnderItsColumn() {
		Map<String, String> hm = new HashMap<String, String>();
		DBDYPO p = person("PERSON_ID", 7, "Seq");
		p.set("SCORE", "1.5");
		// With PERSON_ID as the sequence field, the LOG leaves that column out and keeps the other
		// values under their own names; row 7 is still written, as the check below shows.
		p.setOracleSequenceField("PERSON_ID");
		assertEquals(1, DBDYDao.insert(hm, c, p));
		assertEquals("\r\ndb_person，insert操作,name=Seq,score=1.5", hm.get("LOG"));
		assertEquals("Seq", value("select name from db_person where person_id = 7"));
	}

	@Test
	public void arraysStopAtTheFirstFailure() {
		// The duplicate key makes the call return 0 and stop. Row 1 stays because earlier rows are
		// not undone, and row 3 is never inserted.
		assertEquals(0, DBDYDao.insert(c, new DBDYPO[] { person("PERSON_ID", 1, "a"), person("PERSON_ID", 1, "dup"), person("PERSON_ID", 3, "c") }));
		assertEquals(1L, ((Number) value("select count(*) from db_person")).longValue());
		// The null id fails first, so the delete of row 1 is never run.
		assertEquals(0, DBDYDao.delete(c, new DBDYPO[] { person("PERSON_ID", null, null), person("PERSON_ID", 1, null) }));
		assertEquals("a", value("select name from db_person where person_id = 1"));
	}

	@Test
	public void selectNeedsAConditionAndTable() {
		// Neither a null key value nor a bean with no table gives a query; both return null.
		assertNull(DBDYDao.selectByID(c, person("PERSON_ID", null, null)));
		assertNull(DBDYDao.selectByID(c, new DBDYPO()));
		DBDYDao.insert(c, person("PERSON_ID", 1, "a"));
		DBDYPO q = person("PERSON_ID", null, null);
		// A where clause replaces the key condition when the key value is null.
		q.setWhereOrderBySql("name = 'a'");
		assertEquals(1, DBDYDao.selectByID(c, q).length);
		assertEquals(0, DBDYDao.insert(c, person("PERSON_ID", 1, "dup")));
		// An empty key field gives 0 rather than an update with no condition.
		assertEquals(0, DBDYDao.update(c, new DBDYPO("db_person", "")));
		assertNull(DBDYDao.selectBySQL(c, "select * from db_missing_table"));
		// No matching row gives null rather than an exception.
		assertNull(value("select name from db_person where person_id = 42"));
	}
}

/*
 * Reads rows from the seeded db_page table through DBDYDao and checks FastJsonUtil's conversions.
 * A JdbcPage becomes Rows plus TotalRows, CurrentPage and TotalPage; lists and arrays of DBDYPO
 * become Rows plus Total; and JSON comes back as DBDYPO with upper-case keys. The second test
 * rewrites a Rows text by looking codes up in three kinds of dictionary: parallel code and name
 * arrays, DBDYPO rows holding FIELDNAME, CODE and NAME, and a cached map keyed by KEY_PREFIX and
 * the code.
 */
package com.telrabex.frameext.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrabex.frameext.cache.CachedFactory;
import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.frameext.simpledb.DBDYDao;
import com.telrabex.frameext.simpledb.DBDYPO;
import com.telrabex.frameext.simpledb.PagingTest;
import com.telrabex.test.ExampleApp;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** MariaDB rows to JSON and back, and codes turned into names. */
public class FastJsonUtilTest {
	/**
	 * Gives ids 1 to 3 with GRP values 1, 2 and 0, in that order.
	 */
	private static final String GRP_ROWS = "select id, grp from db_page where id <= 3 order by id";

	/**
	 * Builds a row from alternating field names and values, for example po("A", 1, "B", 2).
	 */
	private static DBDYPO po(Object... pairs) {
		DBDYPO po = new DBDYPO();
		for (int i = 0; i < pairs.length; i += 2) {
			po.set((String) pairs[i], pairs[i + 1]);
		}
		return po;
	}

	/** The given field of each row of a Rows/Total JSON text. */
	private static String column(String json, String field) {
		StringBuilder sb = new StringBuilder();
		// A row without the field appends "null", because getString returns null and StringBuilder
		// prints it that way.
		for (Object row : JSON.parseObject(json).getJSONArray("Rows")) {
			sb.append(((JSONObject) row).getString(field)).append(';');
		}
		return sb.toString();
	}

	private static void assertJson(String expected, String actual) {
		// Comparing parsed values makes key order and spacing irrelevant.
		assertEquals(JSON.parse(expected), JSON.parse(actual));
	}

	@Test
	public void rowsToJsonAndBack() throws Exception {
		Connection c = PagingTest.seed();
		try {
			// Page 3 at 10 rows a page out of 23 rows holds rows 21 to 23, and 23/10 rounded up
			// gives 3 pages.
			JSONObject page = JSON.parseObject(FastJsonUtil.jdbcPage2JsonString(DBDYDao.mysqlSelect2JdbcPage(c, PagingTest.SQL, 3, 10)));
			assertJson("[{\"ID\":\"21\",\"NAME\":\"n21\"},{\"ID\":\"22\",\"NAME\":\"n22\"},{\"ID\":\"23\",\"NAME\":\"n23\"}]",
					page.getString("Rows"));
			assertEquals(23, page.getIntValue("TotalRows"));
			assertEquals(3, page.getIntValue("CurrentPage"));
			assertEquals(3, page.getIntValue("TotalPage"));

			List<DBDYPO> list = DBDYDao.selectBySQL2List(c, GRP_ROWS);
			String json = FastJsonUtil.dbdypoList2JsonString(list);
			assertJson("{\"Rows\":[{\"ID\":\"1\",\"GRP\":\"1\"},{\"ID\":\"2\",\"GRP\":\"2\"},{\"ID\":\"3\",\"GRP\":\"0\"}],\"Total\":3}", json);
			// The second argument replaces the list's own size as Total.
			assertEquals(23, JSON.parseObject(FastJsonUtil.dbdypoList2JsonString(list, 23)).getIntValue("Total"));
			DBDYPO[] arr = DBDYDao.selectBySQL(c, GRP_ROWS);
			assertJson(json, FastJsonUtil.DBDYPOArray2JsonString(arr));
			assertJson(json.replace("\"Total\":3", "\"Total\":23"), FastJsonUtil.dbdypoArray2JsonString(arr, 23));
			assertJson("{\"ID\":\"1\",\"GRP\":\"1\"}", FastJsonUtil.po2JsonString(arr[0]));
			// A null column value is written as an empty string.
			assertEquals("{\"A\":\"\"}", FastJsonUtil.po2JsonString(po("A", null)));

			DBDYPO back = FastJsonUtil.jsonObject2DBDYPO(JSON.parseObject("{\"id\":7,\"name\":\"x\"}"));
			// Keys come back upper-case, and the number 7 stays an Integer.
			assertEquals(7, back.get("ID"));
			assertEquals("x", back.get("NAME"));
			List<DBDYPO> rows = FastJsonUtil.jsonArray2DbdypoList(JSON.parseObject(json).getJSONArray("Rows"));
			assertEquals(3, rows.size());
			assertEquals("0", rows.get(2).get("GRP"));
			// Values read from JSON strings stay strings, and each row has only its two fields.
			assertEquals(2, rows.get(2).size());
		} finally {
			DBConn.closeConnection(c);
		}
	}

	@Test
	public void codesToNames() throws Exception {
		ExampleApp.start();
		String json = "{\"Rows\":[{\"ID\":\"1\",\"GRP\":\"1\"},{\"ID\":\"2\",\"GRP\":\"2\"},{\"ID\":\"3\",\"GRP\":\"0\"},{\"ID\":\"4\"}],\"Total\":4}";
		String[] code = { "0", "1" };
		String[] name = { "zero", "one" };
		String added = FastJsonUtil.addNameWithCode(json, "GRP", code, name);
		// addNameWithCode adds GRP_NAME beside GRP. Code 2, which has no name, and row 4, which
		// has no GRP, both get no name.
		assertEquals("one;null;zero;null;", column(added, "GRP_NAME"));
		assertEquals("1;2;0;null;", column(added, "GRP"));
		assertEquals(4, JSON.parseObject(added).getIntValue("Total"));
		// replaceCodeWithName puts the name in place of each matched code and leaves code 2 as it
		// was.
		assertEquals("one;2;zero;null;", column(FastJsonUtil.replaceCodeWithName(json, "GRP", code, name), "GRP"));

		// Only rows whose FIELDNAME is GRP count, so the ID row's code 0 finds no name.
		DBDYPO[] dict = { po("FIELDNAME", "GRP", "CODE", "1", "NAME", "one"), po("FIELDNAME", "GRP", "CODE", "2", "NAME", "two"),
				po("FIELDNAME", "ID", "CODE", "0", "NAME", "not GRP") };
		assertEquals("one;two;null;null;", column(FastJsonUtil.addNameWithCode(json, "GRP", dict), "GRP_NAME"));
		assertEquals("one;two;0;null;", column(FastJsonUtil.replaceCodeWithName(json, "GRP", dict), "GRP"));

		// The dictionary kept in memcached, looked up as KEY_PREFIX.code.
		HashMap<String, DBDYPO> entries = new HashMap<String, DBDYPO>();
		entries.put("GRP.0", po("NAME", "zero"));
		entries.put("GRP.2", po("NAME", "two"));
		CachedFactory.getCached().add("db_dict_grp", entries);
		DBDYPO cached = po("KEY_PREFIX", "GRP", "CACHED_VALUE", CachedFactory.getCached().get("db_dict_grp"));
		// With the cached map, code 1 has no entry and gets an empty GRP_NAME rather than none,
		// and replace leaves it as 1.
		assertEquals(";two;zero;null;", column(FastJsonUtil.addNameWithCode(json, "GRP", cached), "GRP_NAME"));
		assertEquals("1;two;zero;null;", column(FastJsonUtil.replaceCodeWithName(json, "GRP", cached), "GRP"));
		CachedFactory.getCached().delete("db_dict_grp");

		// No dictionary: the text comes back unchanged.
		assertSame(json, FastJsonUtil.addNameWithCode(json, "GRP", null, name));
		assertSame(json, FastJsonUtil.replaceCodeWithName(json, "GRP", (DBDYPO[]) null));
		assertSame(json, FastJsonUtil.addNameWithCode(json, "GRP", po("KEY_PREFIX", "GRP")));
		// A KEY_PREFIX without CACHED_VALUE leaves every value as it was.
		assertEquals("1;2;0;null;", column(FastJsonUtil.replaceCodeWithName(json, "GRP", po("KEY_PREFIX", "GRP")), "GRP"));
		assertSame("", FastJsonUtil.replaceCodeWithName("", "GRP", code, name));
	}
}

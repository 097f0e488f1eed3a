/*
 * Tests how DBDYPO and DBDYPOUtil build beans from request parameters, using a fake
 * HttpServletRequest made with a dynamic proxy. Parameter names become upper-case column names,
 * with an empty value kept as a present but null column. A table alias prefix or a name suffix
 * limits which parameters are taken. Table aliases are created once and held in the cache under
 * TABLE_ALIAS, so they stay the same across calls. getArrayDbdyPo turns multi-valued parameters
 * into one bean per CMD value.
 */
package com.telrabex.frameext.simpledb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrabex.frameext.cache.CachedFactory;
import com.telrabex.test.ExampleApp;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/** DBDYPO built from request parameters, its table aliases kept in memcached. */
public class DBDYPOTest {

	@BeforeClass
	public static void start() throws Exception {
		ExampleApp.start();
	}

	/** A request whose parameters are the given name/values pairs. */
	private static HttpServletRequest request(Object... pairs) {
		// LinkedHashMap keeps the parameters in the order given, so getParameterNames lists them
		// in that order.
		final Map<String, String[]> p = new LinkedHashMap<String, String[]>();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			// A String[] value stands for a multi-valued parameter; any other value is wrapped as
			// a single value.
			p.put((String) pairs[i], v instanceof String[] ? (String[]) v : new String[] { (String) v });
		}
		return (HttpServletRequest) Proxy.newProxyInstance(DBDYPOTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, m, a) -> {
					if (m.getName().equals("getParameterNames")) {
						return Collections.enumeration(p.keySet());
					}
					String[] v = p.get(a[0]);
					// getParameter gives the first value or null; every other method gets the
					// whole array, which serves getParameterValues.
					return m.getName().equals("getParameter") ? (v == null ? null : v[0]) : v;
				});
	}

	@Test
	public void fromRequestParameters() {
		// The names arrive in lower case and are stored upper-cased.
		DBDYPO po = new DBDYPO("db_person", "PERSON_ID", request("person_id", "1", "name", "Ann", "note", ""));
		assertEquals("1", po.get("PERSON_ID"));
		assertEquals("Ann", po.get("NAME"));
		assertTrue(po.hasColumnName("NOTE"));
		// The empty NOTE value is kept as a column whose value is null.
		assertNull(po.get("NOTE"));

		String alias = DBDYPO.getTableAliasName("db_person");
		HttpServletRequest req = request(alias + ".name", "Bo", alias + ".person_id", "2", "other", "x", alias + "_name", "Zed");
		// With an alias and true, only parameters named alias-dot-column are taken, so "other" and
		// the underscore name are skipped and size is 2. The key field loses its prefix and is
		// upper-cased.
		po = new DBDYPO(alias, alias + ".person_id", req, true);
		assertEquals("db_person", po.getTableName());
		assertEquals(alias, po.getTableAliasName());
		assertEquals("PERSON_ID", po.getKeyField());
		assertEquals("Bo", po.get("NAME"));
		assertEquals(2, po.size());
		// Given the table name, the bean still resolves the same alias and reads the
		// alias-prefixed person_id.
		po = new DBDYPO("db_person", "person_id", req, false);
		assertEquals(alias, po.getTableAliasName());
		assertEquals("2", po.get("PERSON_ID"));

		// Only names ending in _2 are taken, with the suffix removed, so name_3 is left out.
		po = new DBDYPO("db_person", "PERSON_ID", request("name_2", "Cy", "name_3", "Di", "person_id_2", "2"), "_2");
		assertEquals("Cy", po.get("NAME"));
		assertEquals("2", po.get("PERSON_ID"));
		assertEquals(2, po.size());
	}

	@Test
	public void aliasesKeptInTheCache() {
		String alias = DBDYPO.getTableAliasName("db_alias_t");
		// An alias is an A followed by digits.
		assertTrue(alias, alias.matches("A\\d+"));
		assertEquals(alias, DBDYPO.getTableAliasName("db_alias_t"));
		// The cache holds a map of table name to alias under TABLE_ALIAS, so the alias outlives
		// this bean.
		assertEquals(alias, ((Map) CachedFactory.getCached().get("TABLE_ALIAS")).get("db_alias_t"));
		assertFalse(alias.equals(DBDYPO.getTableAliasName("db_alias_u")));
		assertEquals("db_alias_t", DBDYPO.getTableNameByAliasName(alias));
		// An unknown alias is returned unchanged as the table name.
		assertEquals("A_none", DBDYPO.getTableNameByAliasName("A_none"));
	}

	@Test
	public void typeOfABeanFieldStillNull() {
		// The type is reported as java.lang.String for the ConnStr property of ConnPo.
		assertEquals("java.lang.String", DBTypeUtil.getTypeClassFromBean(ConnPo.class.getName(), "ConnStr"));
	}

	@Test
	public void arrayOfRowsFromRequest() {
		DBDYPO dp = new DBDYPO("db_person", "PERSON_ID");
		String a = DBDYPO.getTableAliasName("db_person");
		// The two CMD values make two rows, and value i of each prefixed parameter goes to row i.
		// "action" has no prefix and is ignored, as is the underscore name even though it has
		// three values.
		DBDYPO[] rows = DBDYPOUtil.getArrayDbdyPo(dp, request(a + ".CMD", new String[] { "A", "U" },
				a + ".person_id", new String[] { "1", "2" }, a + ".name", new String[] { "Ann", "Bo" }, "action", "x",
				a + ".area_" + a + "x", new String[] { "p", "q" }, a + "_name", new String[] { "x", "y", "z" }));
		assertEquals(2, rows.length);
		assertEquals(DBDYPO.CMD_A, rows[0].getCmd());
		assertEquals(DBDYPO.CMD_U, rows[1].getCmd());
		assertEquals("1", rows[0].get("PERSON_ID"));
		assertEquals("Bo", rows[1].get("NAME"));
		assertEquals("db_person", rows[1].getTableName());
		// The alias inside area_<alias>x stays in the column name, which is upper-cased as a
		// whole.
		assertEquals("q", rows[1].get("AREA_" + a + "X"));
		// Each row holds PERSON_ID, NAME and the AREA column; the command is not counted as a
		// column.
		assertEquals(3, rows[1].size());
		// With no CMD parameter, no rows are built and the result is null; a bean with no table
		// also gives null.
		assertNull(DBDYPOUtil.getArrayDbdyPo(dp, request(a + ".name", "Ann")));
		assertNull(DBDYPOUtil.getArrayDbdyPo(new DBDYPO(), request()));
	}
}

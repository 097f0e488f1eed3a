package example.form;

import com.telrabex.frameext.cache.CachedFactory;
import com.telrabex.frameext.simpledb.DBDYPO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills the cache with the code table form_code (memcached-initClass / memcached-initMethod):
 * FormFiller calls load when a cachedata key is missing. The map is kept under "form_codes",
 * each code under "form_codes.TYPE.CODE".
 */
public class FormCodeCache {
	public static final String KEY = "form_codes";

	public void load(Connection conn) throws Exception {
		Map<String, DBDYPO> codes = new HashMap<String, DBDYPO>();
		Statement stmt = conn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery("select code_type, code, name, ordidx from form_code");
			while (rs.next()) {
				DBDYPO po = new DBDYPO();
				po.set("CODE", rs.getString(2));
				po.set("NAME", rs.getString(3));
				po.set("ORDIDX", Integer.valueOf(rs.getInt(4)));
				po.set("CACHED_TYPE", "CODE2NAME");
				codes.put(KEY + "." + rs.getString(1) + "." + rs.getString(2), po);
			}
			rs.close();
		} finally {
			stmt.close();
		}
		CachedFactory.getCached().add(KEY, codes);
	}
}

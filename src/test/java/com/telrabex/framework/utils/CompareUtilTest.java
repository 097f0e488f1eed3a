package com.telrabex.framework.utils;

import static org.junit.Assert.assertEquals;

import com.telrabex.frameext.simpledb.DBDYPO;

import org.junit.Test;

/** CompareUtil lists the fields of the old row whose values changed. */
public class CompareUtilTest {

	@Test
	public void changedFieldsOfTheOldRow() {
		DBDYPO old = new DBDYPO();
		old.set("NAME", "Ann");
		old.set("AGE", 30);
		old.set("CITY", "Oslo");
		DBDYPO now = new DBDYPO();
		now.set("NAME", "Bo");
		now.set("AGE", 30);
		now.set("CITY", "Rome");
		now.set("EXTRA", "x");
		assertEquals("NAME由[Ann]变更为[Bo];CITY由[Oslo]变更为[Rome];", CompareUtil.compare(old, now));
		now.set("NAME", null);
		assertEquals("NAME由[Ann]变更为[null];CITY由[Oslo]变更为[Rome];", CompareUtil.compare(old, now));
		assertEquals("", CompareUtil.compare(old, old));
		// An empty old value is kept as null; the fields after it are still compared.
		DBDYPO blank = new DBDYPO();
		blank.set("NOTE", "");
		blank.set("CITY", "Oslo");
		DBDYPO filled = new DBDYPO();
		filled.set("NOTE", "x");
		filled.set("CITY", "Rome");
		assertEquals("NOTE由[null]变更为[x];CITY由[Oslo]变更为[Rome];", CompareUtil.compare(blank, filled));
	}
}

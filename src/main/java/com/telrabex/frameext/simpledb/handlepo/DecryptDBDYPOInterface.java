/*
 * Contract for a decryptor plugged into HandlePoUtil; returning zero means failure.
 */
package com.telrabex.frameext.simpledb.handlepo;

import com.telrabex.frameext.simpledb.DBDYPO;

public interface DecryptDBDYPOInterface
{
	public int handleData(DBDYPO bean);
}

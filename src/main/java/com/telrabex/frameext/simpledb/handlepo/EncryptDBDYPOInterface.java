/*
 * Contract for an encryptor plugged into HandlePoUtil; returning zero means failure.
 */
package com.telrabex.frameext.simpledb.handlepo;

import com.telrabex.frameext.simpledb.DBDYPO;

public interface EncryptDBDYPOInterface
{
	public int handleData(DBDYPO bean);
}

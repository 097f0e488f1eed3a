/*
 * Encrypts or decrypts DBDYPO beans whose table and column are listed in message configuration.
 * Each entry point checks the DBDYPO_ENCRYPT_DECRYPT switch, then the table list, then loads the
 * configured handler class, makes a fresh instance and calls handleData reflectively. The result
 * codes are 1 for success or skipped, 2 for a table that is not configured, and 0 for failure.
 */
package com.telrabex.frameext.simpledb.handlepo;

import com.telrabex.frameext.simpledb.DBDYPO;
import com.telrabex.framework.service.MessageService;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class HandlePoUtil
{
	private static Logger logger = LogManager.getLogger(HandlePoUtil.class.getName());
	private static final String DBDYPO_ENCRYPT = "处理DBDYPO加密失败";
	private static final String DBDYPO_DECRYPT = "处理DBDYPO解密失败";

	/**
	 * Scans entries DBDYPO_TABLE_N from N = DBDYPO_TABLE_SUM down to 1, each written as
	 * table/column. For example, with a sum of 2 and entry 2 set to ORDERS/CARD_NO, a bean for
	 * ORDERS with a CARD_NO column matches. A missing or non-numeric sum throws, a sum of 0 gives
	 * false, and an entry without a slash throws.
	 */
	public static Boolean hasHandleDBDYPO(DBDYPO bean)
	{
		String s_table_sum = MessageService.getMessage("DBDYPO_TABLE_SUM");
		int i_sum = Integer.parseInt(s_table_sum);
		String[] arr_info;
		while(i_sum > 0)
		{
			arr_info = MessageService.getMessage("DBDYPO_TABLE_" + i_sum).split("/");
			if(bean.getTableName().equals(arr_info[0]) && bean.hasColumnName(arr_info[1]))
				return true;
			i_sum--;
		}
		return false;
	}
	
	// Returns 1 on success or when disabled, 2 when the table is not configured, 0 on failure
	public static int encryptDBDYPO(Map<String, String> hm,Connection conn,DBDYPO bean)
	{
		if(!"true".equalsIgnoreCase(MessageService.getMessage("DBDYPO_ENCRYPT_DECRYPT")))
			return 1;
		
		
		if(!hasHandleDBDYPO(bean))
			return 2;
		
		try
		{
			// The named class needs a public no-argument constructor and must implement the
			// interface, or the exception is caught and 0 is returned.
			Class cls = Class.forName(MessageService.getMessage("DBDYPO_ENCRYPT_CLASS"));
			EncryptDBDYPOInterface encrypt = (EncryptDBDYPOInterface)cls.newInstance();
			
			Method method;
			method = cls.getMethod("handleData", DBDYPO.class);
			// The boxed int is parsed back from text, and any non-zero value counts as success.
			int result = Integer.parseInt(method.invoke(encrypt, bean).toString());
			if(result != 0)
				return 1;
			logger.error(DBDYPO_ENCRYPT);
			return 0;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.debug(DBDYPO_ENCRYPT+","+e.getMessage());
			return 0;
		}
	}

	
	
	
	public static int decryptDBDYPO(Connection conn,DBDYPO bean)
	{
		if(!"true".equalsIgnoreCase(MessageService.getMessage("DBDYPO_ENCRYPT_DECRYPT")))
			return 1;
		
		
		if(!hasHandleDBDYPO(bean))
			return 2;
		
		try
		{
			Class cls = Class.forName(MessageService.getMessage("DBDYPO_DECRYPT_CLASS"));
			DecryptDBDYPOInterface decrypt = (DecryptDBDYPOInterface)cls.newInstance();
			
			Method method;
			method = cls.getMethod("handleData", DBDYPO.class);
			int result = Integer.parseInt(method.invoke(decrypt, bean).toString());
			if(result != 0)
				return 1;
			logger.error(DBDYPO_DECRYPT);
			return 0;
		}
		catch (Exception e)
		{
			logger.debug(DBDYPO_DECRYPT+","+e.getMessage());
			return 0;
		}
	}
	
	public static int decryptListDBDYPO(Connection conn,List list)
	{
		if(!"true".equalsIgnoreCase(MessageService.getMessage("DBDYPO_ENCRYPT_DECRYPT")))
			return 1;
		
		
		if(list == null)
			return 1;
		
		// Each element must be a DBDYPO. The loop returns at the first failure (0), and also at
		// the first unconfigured bean (2), reporting 1 without visiting the rest.
		Iterator iterator = list.iterator();
		while(iterator.hasNext())
		{
			Object data = iterator.next();
			int i_result = decryptDBDYPO(conn,(DBDYPO)data);
			if(i_result == 0)
				return 0;
			
			if(i_result == 2)
				return 1;
		}
		
		return 1;
	}
}

/*
 * Checks and decrypts column values written by EncryptDBDYPO. For each configured entry that
 * matches the bean's table, it splits off the optional signature and verifies it against the
 * encrypted text. It then decrypts that text with the private key into JSON and compares each
 * listed column with the bean. Last, it copies the original value into the target column. Keys
 * come from InitCertificateData, and the method returns 1 when every matching entry passes and 0
 * otherwise.
 */
package com.telrabex.frameext.security;

import com.alibaba.fastjson.JSONObject;
import com.telrabex.frameext.simpledb.DBDYPO;
import com.telrabex.frameext.simpledb.handlepo.DecryptDBDYPOInterface;
import com.telrabex.framework.service.MessageService;
import com.telrabex.framework.utils.CertificateUtil;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DecryptDBDYPO implements DecryptDBDYPOInterface {
	private static Logger logger = LogManager.getLogger(DecryptDBDYPO.class.getName());
	@Override
	public int handleData(DBDYPO bean) {
		try {
			// Entries are numbered 1 to DBDYPO_TABLE_SUM and are walked from the highest down; a
			// count of 0 skips the loop and returns 1, and a non-numeric count throws and ends in
			// 0.
			int i_sum = Integer.parseInt(MessageService.getMessage("DBDYPO_TABLE_SUM"));
			while (i_sum > 0) {
				// config entry: table/encrypted column/target column/checked columns/sign flag
				String[] arr_info = MessageService.getMessage("DBDYPO_TABLE_" + i_sum).split("/");
				// Beans of other tables, or whose encrypted column is absent or null, pass through
				// unchanged.
				if (bean.getTableName().equals(arr_info[0]) && bean.hasColumnName(arr_info[1])
						&& bean.getString(arr_info[1]) != null) {
					// stored value is either "data" or "data/@@@@@/signature"
					String[] arr_data = bean.getString(arr_info[1]).split("/@@@@@/");
					// The signature covers the encrypted text arr_data[0], the same text
					// EncryptDBDYPO signs.
					if (arr_data.length == 2) {
						if (!CertificateUtil.verifySignData(arr_data[0], arr_data[1], InitCertificateData.getX509Certificate(), InitCertificateData.getPublicKey())) {
							logger.error("数据验证签名失败，数据被改了，表名：" + arr_info[0] + ",字段：" + arr_info[1]);
							bean.printAllKeyValue();
							return 0;
						}
					} else if ("1".equals(arr_info[4])) {
						logger.error("数据缺少签名，表名：" + arr_info[0] + ",字段：" + arr_info[1]);
						bean.printAllKeyValue();
						return 0;
					}
					JSONObject json = JSONObject.parseObject(CertificateUtil.decryptByPrivateKey(arr_data[0], InitCertificateData.getPrivateKey()));
					for (String s : arr_info[3].split(",")) {
						// A checked column missing from the decrypted JSON, as a null value is
						// written, passes only if the bean's value is also null.
						if (json.getString(s) == null ? bean.getString(s) != null : !json.getString(s).equals(bean.getString(s))) {
							logger.error("数据不一致,字段=" + s + ",json中值=" + json.getString(s) + ",DBDYPO中值=" + bean.getString(s));
							return 0;
						}
					}
					// The target gets the plaintext stored in the JSON under the source column
					// name, so later (lower-numbered) entries see the bean after this change.
					bean.set(arr_info[2], json.getString(arr_info[1]));
					logger.debug("解密字段"+arr_info[2]);
				}
				i_sum--;
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}

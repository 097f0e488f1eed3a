/*
 * Encrypts configured bean columns in the format DecryptDBDYPO reads. For each matching entry it
 * builds JSON from the source column, the checked columns and a per-call timestamp. That JSON is
 * encrypted with the public key, and when the sign flag is "1" a private-key signature is
 * appended; the result goes into the target column. When DBDYPO_LOG_SWITCH is "true", each entry
 * is also inserted into TB_LOGS in an SQLite file through one static connection. handleData opens
 * that connection first, logs per entry, and commits only after every entry succeeds.
 */
package com.telrabex.frameext.security;

import com.alibaba.fastjson.JSONObject;
import com.telrabex.frameext.simpledb.DBDYPO;
import com.telrabex.frameext.simpledb.handlepo.EncryptDBDYPOInterface;
import com.telrabex.framework.service.MessageService;
import com.telrabex.framework.utils.CertificateUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class EncryptDBDYPO implements EncryptDBDYPOInterface {
	private static Logger logger = LogManager.getLogger(EncryptDBDYPO.class.getName());
	/**
	 * Set after the TB_LOGS existence check, so the check runs only for the first connection
	 * opened in the process.
	 */
	private static Boolean init_table=false;
	/**
	 * Opened lazily and kept open across calls; stays null while logging is off.
	 */
	private static Connection p_conn=null;
	@Override
	public int handleData(DBDYPO bean) {
		// The log connection is static, so calls run one at a time: each commits or rolls back
		// only its own log rows.
		synchronized (EncryptDBDYPO.class) {
			try {
				setLogConnection();
				// One timestamp per call fills both HANDLE_DATE in every entry's JSON and
				// CREATE_DATE in its log row.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
				String s_current_date = format.format(new Date());
				int i_sum = Integer.parseInt(MessageService.getMessage("DBDYPO_TABLE_SUM"));
				while (i_sum > 0) {
					// config entry: table/source column/target column/checked columns/sign flag
					String[] arr_info = MessageService.getMessage("DBDYPO_TABLE_" + i_sum).split("/");
					if (bean.getTableName().equals(arr_info[0]) && bean.hasColumnName(arr_info[1])
							&& bean.getString(arr_info[1]) != null) {
						JSONObject json = new JSONObject();
						json.put(arr_info[1], bean.getString(arr_info[1]));
						for (String s : arr_info[3].split(",")) {
							json.put(s, bean.getString(s));
						}
						json.put("HANDLE_DATE", s_current_date);
						String encrptData = CertificateUtil.encryptByPublicKey(json.toJSONString(), InitCertificateData.getPublicKey());
						// The signature is made over the encrypted text, and "/@@@@@/" is the
						// separator DecryptDBDYPO splits on.
						if ("1".equals(arr_info[4])) {
							String signData = CertificateUtil.getSignData(encrptData, InitCertificateData.getX509Certificate(),
									InitCertificateData.getPrivateKey());
							encrptData = encrptData + "/@@@@@/" + signData;
						}
						logger.debug("加密信息，表：" + arr_info[0] + ",字段：" + arr_info[2]+",长度："+encrptData.length());
						// Logging happens before the bean is set, so a failed log leaves this
						// entry's column as it was, though earlier entries may already be
						// encrypted on the bean.
						if(logData(arr_info[0],arr_info[1],json,s_current_date,encrptData,i_sum)==0) {
							logger.error("记录日志失败！");
							return 0;
						}
						bean.set(arr_info[2], encrptData);
					}
					i_sum--;
				}
				// The log rows for all entries of this bean are committed together here.
				commitLogConnection();
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				// Drops the log rows this call inserted before the failure.
				try {
					if (p_conn != null) {
						p_conn.rollback();
					}
				} catch (Exception e1) {
				}
			}
			return 0;
		}
	}
	private void commitLogConnection() throws Exception {
		if(!"true".equalsIgnoreCase(MessageService.getMessage("DBDYPO_LOG_SWITCH"))) {
			return;
		}
		p_conn.commit();
	}
	private void setLogConnection() throws Exception {
		// With the switch off no connection is opened, and logData reports success, so encryption
		// runs without SQLite.
		if(!"true".equalsIgnoreCase(MessageService.getMessage("DBDYPO_LOG_SWITCH"))) {
			return;
		}
		if(p_conn==null) {
			Class.forName("org.sqlite.JDBC");
			File file = new File(MessageService.getMessage("DBDYPO_LOG_DB"));
			if (!file.exists())    
			{  
				file.getParentFile().mkdirs();  
			}  
			logger.debug(file.getPath());
			// Backslashes become forward slashes; for example, a path of C:\logs\a.db gives
			// jdbc:sqlite:/C:/logs/a.db.
			p_conn=DriverManager.getConnection("jdbc:sqlite:/" + file.getPath().replace("\\", "/"));
			if(!init_table) {
				Statement stm = p_conn.createStatement();
				// The configured CREATE statement runs only when this count is not "1".
				ResultSet rs = stm.executeQuery("SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='TB_LOGS'");
				if (rs.next()) {
					if (!"1".equals(rs.getString("CNT"))) {
						stm.execute(MessageService.getMessage("DBDYPO_LOG_CREATE_TABLE"));
					}
				}
				rs.close();
				stm.close();	
				init_table=true;
			}
		}
		// Autocommit is turned off on every call, so inserts wait for commitLogConnection or a
		// rollback.
		p_conn.setAutoCommit(false);
	}
	private int logData(String tb_name,String column_name,JSONObject json,String s_current_date,String encrptData,int i_sum) throws Exception {
		if(!"true".equalsIgnoreCase(MessageService.getMessage("DBDYPO_LOG_SWITCH"))) {
			return 1;
		}
		String s_sql = "insert into TB_LOGS(TABLE_NAME,COLUMN_NAME,COLUMN_VALUE,CONFIG_INFO,CREATE_DATE,ENCRYPT_DATA) values(?,?,?,?,?,?)";
		PreparedStatement pt = p_conn.prepareStatement(s_sql);
		try {
			pt.setString(1, tb_name);
			pt.setString(2, column_name);
			// The JSON was already encrypted, so removing the source column only keeps its
			// plaintext out of COLUMN_VALUE, which then holds the checked columns and HANDLE_DATE.
			json.remove(column_name);
			pt.setString(3, json.toJSONString());
			// Stores the raw config entry that produced this row.
			pt.setString(4, MessageService.getMessage("DBDYPO_TABLE_" + i_sum));
			pt.setString(5, s_current_date);
			pt.setString(6, encrptData);
			if (pt.executeUpdate()==0) {
				// Rolls back every log row this call has inserted so far, not just this one.
				p_conn.rollback();
				logger.error("记录日志失败！");
				return 0;
			}
		} finally {
			pt.close();
		}
		return 1;
	}
}

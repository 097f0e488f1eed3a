/*
 * Runs timing tests of DBDYDao writes and reads against a MySQL database, plus printing
 * StringUtil.encrypt output for a few strings. init loads log4j settings and the DBDYPOHandle
 * message file, then opens the single static connection that every test method uses, so init must
 * run before any of them. main inserts ten TEST_PERSON rows and reads some back. main_1 starts
 * count threads that meet at a barrier, and each then runs insertData and selectData on that same
 * shared connection. Both entry points close the connection at the end, and the timings are logged
 * at error level.
 */
package com.telrabex.frameext.security;

import com.telrabex.frameext.simpledb.DBDYDao;
import com.telrabex.frameext.simpledb.DBDYPO;
import com.telrabex.framework.service.MessageService;
import com.telrabex.framework.utils.StringUtil;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 
 * 对数据库数据进行加解密测试
 *
 */
public class TestData{

	private static Logger logger  = LogManager.getLogger(TestData.class.getName());
	/**
	 * Set only by init and shared by every test method and every Task thread. It is closed by
	 * whichever entry point ran.
	 */
	private static Connection conn = null; 
	/**
	 * Used both as the thread pool size and as the number of barrier parties; the two must be
	 * equal for the barrier to trip.
	 */
	private static int count=10;
	public static void main(String[] args)throws Exception {
		// These lines run before init, so the debug lines go through whatever log4j configuration
		// is active before log.properties is loaded.
		System.out.println( StringUtil.encrypt("/e9rj_data/cert/e9rj_data.pfx"));
		logger.debug( StringUtil.encrypt("/e9rj_data/cert/e9rj_data.pfx") );
		logger.debug( StringUtil.encrypt("e9rj.data") );
		logger.debug( StringUtil.encrypt("CERT_PASSWORD") );
		
		
		// init must come first because insertData reads conn, which init opens.
		init();
		insertData();//test模式写入
		conn.close();
	}
	
	public static void main_1(String[] args) throws Exception {
		init();
		long startTime  = System.currentTimeMillis();
		
		// The barrier releases the tasks only when all count of them have called await, so their
		// inserts start together.
		final CyclicBarrier cyclicBarrier = new CyclicBarrier(TestData.count);
		// With fewer threads than barrier parties, the tasks already waiting would hold every
		// thread and the barrier would never trip.
		ExecutorService executorService = Executors.newFixedThreadPool(TestData.count);
		for(int i = 0;i < count;i++){
			// Task is an inner class, so a TestData instance is needed to create it; that instance
			// carries no state of its own.
			executorService.execute(new TestData().new Task(cyclicBarrier));//模拟count个并发线程
		}
		
		executorService.shutdown();
		// Polls every 10 ms until all tasks finish, so conn is not closed while a task still uses
		// it.
		while (!executorService.isTerminated()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		conn.close();
		long endTime  = System.currentTimeMillis();
		logger.error("操作时间："+(endTime - startTime)+"ms");
	}
	
	/**
	 * 初始化
	 * @throws Exception
	 */
	public static void init() throws Exception {
		Properties properties = new Properties();   
		System.out.println(TestData.class.getResource("").getPath());
		// getResource("") is the package directory, so "../../" climbs two levels, for example
		// from com/telrabex/frameext/security/ to com/telrabex/.
		FileInputStream fis  = new FileInputStream(TestData.class.getResource("").getPath()+"../../log.properties");   
		properties.load( fis);   
		fis.close( );     
		PropertyConfigurator.configure(properties);   
		
		// Loads the DBDYPOHandle message file from the same directory into MessageService before
		// the connection is opened.
		MessageService.addMessageFromFile(TestData.class.getResource("").getPath()+"../../DBDYPOHandle.properties");
		conn = getConnection();
	}
	/**
	 * 获得数据库连接
	 * @return 数据库连接
	 */
	public static Connection getConnection() throws Exception{
		//利用反射加载MySQL数据库驱动程序
	    Class.forName("com.mysql.jdbc.Driver").newInstance();  
	    //创建数据库连接的字符串形式URL  
	    String url		= System.getProperty("testdata.db.url", "jdbc:mysql://192.168.3.10:3307/sso?useunicode=true&characterEncoding=utf-8");  
	    // Each setting, including the URL above, is taken from a testdata.db.* system property
	    // when one is set, and otherwise from the literal default.
	    String username = System.getProperty("testdata.db.user", "root");  
	    String password	= System.getProperty("testdata.db.password", "DB_PASSWORD");  
	    //创建数据库连接conn  
	    return DriverManager.getConnection(url, username, password);
	}
	/**
	 * 测试方法
	 * @throws Exception
	 */
	public static void selectDataFromSql() throws Exception {
		// I_DEBUG is static, so once it is set here it stays at 1 for every later DBDYPO use in
		// the process.
		DBDYPO.I_DEBUG = 1;
		long startTime  = System.currentTimeMillis();
		// MySQL "limit 2,2000" skips the first two rows and returns at most 2000.
		DBDYPO[] arr_bean = DBDYDao.selectBySQL(conn, "select * from eb_student limit 2,2000");
		if(arr_bean!=null) {
			DecryptDBDYPO d = new DecryptDBDYPO();
			for (DBDYPO b : arr_bean) {
				// Rows read through raw SQL are given the table name here, before handleData and
				// printing.
				b.setTableName("EB_STUDENT");
				d.handleData(b);
				b.printAllKeyValue();
			}
		}
		long endTime  = System.currentTimeMillis();
		// A null result is counted as 0 rows.
		logger.error("花费时间："+(endTime - startTime)+"ms，共解密："+(arr_bean==null ? 0 : arr_bean.length)+"条");
	}
	
	/**
	 * 测试方法
	 * @throws Exception
	 */
	public static void insertData() throws Exception {
		long startTime  = System.currentTimeMillis();
		DBDYPO.I_DEBUG = 1;
		// i_num runs from 10 down to 1 (ten rows), and each value gets it as a suffix, so the row
		// with i_num 3 has a C1 ending in ",3".
		for (int i_num = 10; i_num > 0; i_num--) {
			DBDYPO bean = new DBDYPO("TEST_PERSON","PERSON_ID");
			// A random UUID key keeps rows from repeated runs and from concurrent tasks from
			// colliding on PERSON_ID.
			bean.set("PERSON_ID",UUID.randomUUID().toString());
			bean.set("IDCARD", "身份证=1234567890987654321,"+i_num);
			bean.set("HOMEPHONE", "家庭电话=09943-0394332,"+i_num);
			bean.set("MPHONE", "移动电话=138765432123,"+i_num);
			bean.set("ADDRESS", i_num+"\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u5b9e\u9645\u7684\u5b57\u7b26\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u5b9e\u9645\u7684\u5b57\u7b26\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u5b9e\u9645\u7684\u5b57\u7b26\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u5b9e\u9645\u7684\u5b57\u7b26\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u8fd9\u4e2a\u538b\u7ed3\u5408\u5b9e\u9645\u7684\u5b57\u7b26\u4e32\u4e32");
			bean.set("C1", "abc--地址abc--地址abc--地址abc--地址"+","+i_num);
			int i_insert = DBDYDao.insert(conn, bean);
			// Stops at the first insert that does not report exactly one row, which skips both the
			// read phase and the timing log.
			if(i_insert!=1) {
				logger.error("insert失败！");
				return;
			}
		}
		long endTime  = System.currentTimeMillis();
		logger.error("写入时间："+(endTime - startTime)+"ms");
		
		logger.info("\r\n\r\n--解密开始---------");
		startTime  = System.currentTimeMillis();
		DBDYPO bean = new DBDYPO("TEST_PERSON","PERSON_ID");
		// Of this run's rows, "C1 like '%3'" matches only i_num 3, because ",10" ends in 0. The
		// PERSON_ID filter narrows the result further, so it may be empty.
		bean.setWhereOrderBySql(" C1 like '%3' and PERSON_ID like '%BB%'");
		// No key value is set on this bean; the rows are chosen only by the where text set above.
		DBDYPO[] arr_bean = DBDYDao.selectByID(conn,bean);
		if( arr_bean!=null ) {
			for (DBDYPO b : arr_bean) {
				b.printAllKeyValue();
			}
		}
		endTime  = System.currentTimeMillis();
		logger.error("解密时间："+(endTime - startTime)+"ms\r\n\r\n");
	}

	/**
	 * 测试方法
	 * @throws Exception
	 */
	public static void updateData() throws Exception {
		// With auto-commit off, the whole batch is committed or rolled back as one. The setting
		// stays off on the shared connection afterwards.
		conn.setAutoCommit(false);
		
		
		long startTime  = System.currentTimeMillis();
		DBDYPO.I_DEBUG = 1;
		DBDYPO[] arr_bean = DBDYDao.selectBySQL(conn, "select * from TEST_PERSON");
		if(arr_bean!=null) {
			for (DBDYPO b : arr_bean) {
				// Every row from the raw select gets a table name and a key field here, so that
				// update can address it.
				b.setTableName("TEST_PERSON");
				b.setKeyField("PERSON_ID");
			}
			
			int i_ret = DBDYDao.update(conn, arr_bean);
			// Only a return value of exactly 1 commits; any other value rolls back.
			if(i_ret!=1) {
				conn.rollback();
				logger.error("更新出错");
			}else {
				conn.commit();
			}
		}
		long endTime  = System.currentTimeMillis();
		logger.error("加密时间："+(endTime - startTime)+"ms");
	}
	
	
	/**
	 * 测试方法
	 * @throws Exception
	 */
	public static void selectData() throws Exception {
		long startTime  = System.currentTimeMillis();
		DBDYPO.I_DEBUG = 1;
		
		DBDYPO bean = new DBDYPO("EB_STUDENT","STUDENT_ID");
		bean.set("STUDENT_ID", "P1406101025512440001");
		
		// Looks up the single row whose STUDENT_ID was set just above.
		DBDYPO[] arr_bean = DBDYDao.selectByID(conn, bean);
		if( arr_bean!=null ) {
			for (DBDYPO b : arr_bean) {
				b.printAllKeyValue();
			}
		}
		
		long endTime  = System.currentTimeMillis();
		logger.error("解密时间："+(endTime - startTime)+"ms");
	}

	
	/**
	 * Each Task waits on the shared barrier and then runs insertData and selectData. Any exception
	 * is printed and ends that task only, including the interrupted or broken-barrier exceptions
	 * thrown by await.
	 */
	public class Task implements Runnable{
		private final CyclicBarrier cyclicBarrier;
		
		public Task(CyclicBarrier cyclicBarrier){
			this.cyclicBarrier = cyclicBarrier;
		}
		
		@Override
		public void run() {
			try {
				cyclicBarrier.await();
				TestData.insertData();
				TestData.selectData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

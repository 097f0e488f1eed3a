/*
 * Configures one database connection from a parameter map. When StartService is true, it switches
 * the framework to JDBC transactions and writes the driver, URL and credentials into DBConn's
 * static settings, so each enabled call overwrites the previous one. It then describes the
 * connection in a ConnPo, optionally builds a Druid pool registered with DruidDataSourceManage,
 * and stores the ConnPo in FrameworkConstant's connection map under the map's id.
 */
package com.telrabex.frameext.simpledb.service;

import com.alibaba.druid.pool.DruidDataSource;
import com.telrabex.frameext.dbpool.DruidDataSourceManage;
import com.telrabex.frameext.simpledb.ConnPo;
import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.framework.core.FrameworkConstant;
import com.telrabex.framework.service.Service;

import java.sql.SQLException;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class SimpledbService implements Service
{

    /**
     * Does nothing, so nothing here closes pools registered by initialize.
     */
    public void destory() throws Exception
    {

    }

    public String getName()
    {
        return "Simpledb";
    }

    @Override
    public void initialize(HashMap paraMap)
    {
        // StartService must be present, since a null value throws at the check below. Any value
        // other than true, in any case, changes nothing.
        String sStartService = (String)paraMap.get("StartService");
        String sClassName = (String)paraMap.get("class");
        String sConnStr = (String)paraMap.get("url");
        String sUser = (String)paraMap.get("user");
        String sPassword = (String)paraMap.get("password");
        String sDefault = (String)paraMap.get("default");
        String sType = (String)paraMap.get("type");
        String sDBPool = (String)paraMap.get("usedbpool");
        String sValidateQuery = (String)paraMap.get("validationQuery");
        ConnPo po = new ConnPo();
        if(sStartService.equalsIgnoreCase("true"))
        {
        	FrameworkConstant.setTransactionType(FrameworkConstant.TRANSACTION_TYPE_JDBC);
            
            DBConn.setsClassName(sClassName);
            DBConn.setsConnStr(sConnStr);
            DBConn.setsUser(sUser);
            DBConn.setsPassword(sPassword);

            po.setClassName(sClassName);
            po.setConnStr(sConnStr);
            po.setUser(sUser);
            po.setPassword(sPassword);
            po.setIsDef(sDefault);
            po.setType(sType);
            po.setDbType(this.getDbType(sType));
            po.setUseDBPool(false);
            // A missing id throws here. Its text keys the pool, while the connection map is keyed
            // by the original object.
            po.setId(paraMap.get("id").toString());
            // Every pool key read below must be present, because each is read through toString and
            // numbers go through Integer.valueOf. A missing key or non-numeric text throws, and no
            // ConnPo is stored.
            if(sDBPool != null && sDBPool.equalsIgnoreCase("true")){
            	DruidDataSource ds = new DruidDataSource();
            	ds.setUrl(sConnStr);
            	ds.setUsername(sUser);
            	ds.setPassword(sPassword);
            	ds.setDriverClassName(sClassName);
            	ds.setInitialSize(Integer.valueOf(paraMap.get("initialSize").toString()));
            	ds.setMinIdle(Integer.valueOf(paraMap.get("minIdle").toString()));
            	ds.setMaxActive(Integer.valueOf(paraMap.get("maxActive").toString()));
            	
            	ds.setMaxWait(Integer.valueOf(paraMap.get("maxWait").toString()));

            	ds.setTimeBetweenEvictionRunsMillis(Integer.valueOf(paraMap.get("timeBetweenEvictionRunsMillis").toString()));

            	ds.setMinEvictableIdleTimeMillis(Integer.valueOf(paraMap.get("minEvictableIdleTimeMillis").toString()));

            	if(StringUtils.isNotBlank(sValidateQuery)){
            		ds.setValidationQuery(sValidateQuery);
            	}else{
            		ds.setValidationQuery("SELECT 'X'");
            	}
            	// Connections are validated while idle rather than on every borrow and return.
            	ds.setTestWhileIdle(true);
            	ds.setTestOnBorrow(false);
            	ds.setTestOnReturn(false);
            	
            	ds.setRemoveAbandoned(Boolean.valueOf(paraMap.get("removeAbandoned").toString()));
            	ds.setRemoveAbandonedTimeout(Integer.valueOf(paraMap.get("removeAbandonedTimeout").toString()));
            	ds.setLogAbandoned(Boolean.valueOf(paraMap.get("logAbandoned").toString()));
            	
            	// Only the text true, in any case, enables this, so otherwise
            	// maxOpenPreparedStatements is never read.
            	boolean poolPreparedStatements = Boolean.valueOf(paraMap.get("poolPreparedStatements").toString());
            	if(poolPreparedStatements){
            		ds.setMaxPoolPreparedStatementPerConnectionSize(Integer.valueOf(paraMap.get("maxOpenPreparedStatements").toString()));
            	}
            	// A bad filters value aborts initialize before the pool is registered.
            	try {  
            	   ds.setFilters(paraMap.get("filters").toString());  
            	  } catch (SQLException e) {  
            	   throw new RuntimeException(e);  
            	  }
            	DruidDataSourceManage.addDataSource(paraMap.get("id").toString(),ds);
            	po.setUseDBPool(true);
            }
            // The ConnPo is stored last, so any earlier exception leaves no entry. After the keys
            // are removed, a second call with the same map throws on the missing StartService.
            FrameworkConstant.getHmConn().put(paraMap.get("id"), po);
            paraMap.remove("StartService");
            paraMap.remove("id");
            paraMap.remove("default");
        }
    }
    // Maps the configured database type name to its numeric code; unknown or empty means sybase (0)
    private int getDbType(String type){
        // Matching ignores case. Only the literal mogodb selects DBTYPE_MONGODB, so mongodb
        // reaches the sybase fallback.
        if(type == null || type.equals("") || type.equalsIgnoreCase("sybase"))
            return DBConn.DBTYPE_SYBASE;
        else if(type.equalsIgnoreCase("oracle"))
            return DBConn.DBTYPE_ORACLE;
        else if(type.equalsIgnoreCase("mssql"))
            return DBConn.DBTYPE_MSSQL;
        else if(type.equalsIgnoreCase("mysql"))
            return DBConn.DBTYPE_MYSQL;
        else if(type.equalsIgnoreCase("sqlite"))
            return DBConn.DBTYPE_SQLITE;
        else if(type.equalsIgnoreCase("postgres"))
            return DBConn.DBTYPE_POSTGRES;
        else if(type.equalsIgnoreCase("mogodb"))
            return DBConn.DBTYPE_MONGODB;
        return DBConn.DBTYPE_SYBASE;
    }
    private static Logger logger = LogManager.getLogger(SimpledbService.class.getName());

}

/*
 * Holds one 1-based page of a query result, with navigation arithmetic derived from totalElements,
 * pageSize and the clamped current page. Rows are kept either as a cached row set, which is
 * converted again on each getThisPageList call, or as a list built once in the constructor,
 * depending on the database type.
 */
package com.telrabex.frameext.simpledb.page;

import javax.sql.rowset.RowSetProvider;
import com.telrabex.frameext.simpledb.DBConn;
import com.telrabex.frameext.simpledb.DBOperate;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

import oracle.jdbc.rowset.OracleCachedRowSet;

public class JdbcPage implements Page, Serializable{
	private CachedRowSet elements;
	private int pageSize;
	private int pageNumber;

	private int totalElements = 0;
	private List resultList = null;

	private boolean bUseSybasePage = false;
	private int dbType = -1;
	/**
	 * Needs a scrollable result set, since it jumps to the last row to count. When there are no
	 * rows it returns early and leaves elements null. Otherwise it copies only this page: page 3
	 * of size 10 starts at row 21 and keeps at most 10 rows.
	 */
	public JdbcPage(ResultSet rs,int pageNumber,int pageSize){
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		try{
			rs.last();
			this.totalElements = rs.getRow();
			if(this.totalElements<=0)
				return ;
			// Only pages past the end are clamped. For example, 25 rows at size 10 give a last
			// page of 3, so page 7 or Integer.MAX_VALUE becomes 3.
			if(this.pageNumber == Integer.MAX_VALUE || this.pageNumber > getLastPageNumber())
				this.pageNumber = getLastPageNumber();
			elements = RowSetProvider.newFactory().createCachedRowSet();

			elements.setMaxRows(this.pageSize);
			elements.setPageSize(this.pageSize);
			elements.populate(rs, (this.pageNumber - 1) * this.pageSize + 1);

		}catch(SQLException ex){
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Takes the total from the caller, so a total of 0 clamps any positive page to 0. Oracle
	 * copies every row of rs as this page, and MySQL lists every row. For Sybase, rs2List picks
	 * out the page, and an error there leaves the list null. Other types store nothing, so
	 * getThisPageList returns null.
	 */
	public JdbcPage(ResultSet rs, int maxcount, int pageNumber, int pageSize, int dbStyle){
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;

		try{
			this.totalElements = maxcount;
			if(this.pageNumber == Integer.MAX_VALUE || this.pageNumber > getLastPageNumber())
				this.pageNumber = getLastPageNumber();			

			if(dbStyle == DBConn.DBTYPE_SYBASE) {
                bUseSybasePage = true;
                dbType = DBConn.DBTYPE_SYBASE;
                try {
                    resultList = DBOperate.rs2List(rs, this.pageNumber, pageSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			} else if (dbStyle==DBConn.DBTYPE_ORACLE) {
				dbType = DBConn.DBTYPE_ORACLE;
				if (rs != null){
					elements = new OracleCachedRowSet();
					elements.populate(rs);
				}
            } else if(dbStyle == DBConn.DBTYPE_MYSQL){
                dbType = DBConn.DBTYPE_MYSQL;
                if(rs != null){
            	   resultList = DBOperate.rs2List(rs);
                }
            }

		}catch(SQLException ex){
			throw new RuntimeException(ex);
		}
	}

	public int getPreviousPageNumber() {
		return this.getThisPageNumber() - 1;
	}

	public int getNextPageNumber() {
		return this.getThisPageNumber() + 1;
	}

	public boolean isFirstPage() {
		if (this.getThisPageNumber() == 1)
			return true;
		else
			return false;
	}

	public boolean isLastPage() {
		if (this.getThisPageNumber() >= this.getLastPageNumber())
			return true;
		else
			return false;
	}

	public boolean hasNextPage() {
		if (this.getLastPageNumber() > this.getThisPageNumber())
			return true;
		else
			return false;
	}

	public boolean hasPreviousPage() {
		if (this.getThisPageNumber() > 1)
			return true;
		else
			return false;
	}

	public int getLastPageNumber() {
		// A pageSize of 0 throws ArithmeticException. A total of 20 at size 10 gives 2 pages, and
		// 21 gives 3.
		return (this.totalElements % this.pageSize == 0) ? (this.totalElements / this.pageSize) : (this.totalElements / this.pageSize + 1);
	}

	public List getThisPageList(){
		if (bUseSybasePage) {
			return resultList;
		}
		if(dbType == DBConn.DBTYPE_MYSQL){ 
			return resultList;
		}
		List list = null;

		if(elements != null) {
			try {
				list = DBOperate.rs2List(elements);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		return list;

	}

	public Object getThisPageElements() {
		return elements;
	}

	public int getTotalNumberOfElements() {
		return totalElements;
	}

	public int getThisPageFirstElementNumber() {
		return (this.getThisPageNumber() - 1) * this.getPageSize() + 1;
	}

	/**
	 * Caps at the total: page 3 of size 10 over 25 rows runs from 21 to 25, not 30.
	 */
	public int getThisPageLastElementNumber() {
		int fullPage = this.getThisPageFirstElementNumber() + this.getPageSize() - 1;
		return this.getTotalNumberOfElements() < fullPage ? this.getTotalNumberOfElements() : fullPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getThisPageNumber() {
		return pageNumber;
	}

}

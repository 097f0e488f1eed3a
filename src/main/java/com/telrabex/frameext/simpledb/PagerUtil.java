/*
 * Builds SQL text for paging and counting: oraclePagingSql and mysqlPagingSql turn a query into
 * one that fetches a single 1-based page, and getCountSql turns a select into a query that returns
 * its row count in a column named total. Every method is static and works only on strings; nothing
 * is executed here. getCountSql first replaces the select list with count(*) using a regex. It
 * then checks for distinct, group by and order by, and either wraps the original query as a
 * derived table or cuts off a trailing order by. main prints what the select-list regex matches
 * for a sample query.
 */
package com.telrabex.frameext.simpledb;

import com.telrabex.framework.exception.FrameworkSQLException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此类负责根据 数据库类型  生成 不同数据库的 分页sql
 * 
 */
public final class PagerUtil {
	/**
	 * Only static methods, so no instances are created.
	 */
	private PagerUtil() {
	}


	/**
	 * 让oracle数据库进行分页查询
	 * 
	 * @param queryStr
	 * @param pagenumber
	 * @param pagesize
	 * @return
	 */
	public static String oraclePagingSql(String queryStr, int pagenumber, int pagesize) {
		// Row numbers are 1-based and inclusive: page 3 of size 10 gives minrnm 21 and maxrnm 30.
		// The inner query caps rownum at the upper bound and the outer query filters on the
		// aliased rnm for the lower bound, because Oracle assigns rownum as rows are returned.
		String minrnm = String.valueOf((pagenumber - 1) * pagesize + 1);
		String maxrnm = String.valueOf(pagenumber * pagesize);
		return new StringBuffer("select t.* from (select rownum rnm, pz.* from (").append(queryStr)
				.append(new StringBuilder(" ) pz  where rownum <= ").append(maxrnm).append(") t where t.rnm >= ")
						.append(minrnm).toString())
				.toString();
	}

	/**
	 * 让mysql数据库进行分页查询
	 * 
	 * @param queryStr
	 * @param pagenumber
	 * @param pagesize
	 * @return
	 */
	public static String mysqlPagingSql(String queryStr, int pagenumber, int pagesize) {
		// Appends limit offset,count: page 3 of size 10 gives limit 20,10, so page 1 starts at
		// offset 0.
		return new StringBuilder(String.valueOf(queryStr)).append(" limit ").append((pagenumber - 1) * pagesize).append(",")
				.append(pagesize).toString();
	}

    
    /**
     * 按条件插叙总条数的
     * 
     * @param queryStr
     * @return
     * @throws FrameworkSQLException 
     */
    public static String getCountSql(String queryStr) throws FrameworkSQLException {
        // Set only when the select-list regex matched; it decides between throwing and rewriting.
        boolean isSelectClause = false;
        /*支持嵌套select 语句注意不支持select xxxx (select )  from  这样的嵌套提示*/
        String regex ="^select (?:(?!select|from)[\\s\\S])*(\\(select (?:(?!from)[\\s\\S])* from [^\\)]*\\)(?:(?!select|from)[^\\(])*)*from";
        
        // The pattern runs on the trimmed query with case ignored. It matches from the leading
        // select up to the first from that follows the select list, skipping text that does not
        // start with select or from. Parenthesised (select ... from ...) subqueries are allowed in
        // the list if their from part contains no closing bracket.
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(queryStr.trim());
        StringBuffer sb = new StringBuffer();
        int i = 0;
        // The ^ anchor allows only one match, and i also stops the loop after the first
        // replacement. For example, select a, b from t order by a becomes select count(*) as total
        // from  t order by a after appendTail adds the rest.
        while (m.find() && i == 0) {
            m.appendReplacement(sb, "select count(*) as total from ");
            i++;
            isSelectClause = true;
            continue;
        }
        m.appendTail(sb);
        
        // 不是select语句
        if (!isSelectClause) {
            // Reached when the trimmed query does not start with select and a space, or no from
            // that fits the pattern follows it.
            throw new FrameworkSQLException("SQL_50001", "不是select的语句");
            
        } else {
            
            // group by
            Pattern pGroupby = Pattern.compile("group\\s+?by", Pattern.CASE_INSENSITIVE);
            // Both matchers search the rewritten text anywhere, including inside subqueries, and
            // accept any whitespace between the two words.
            Matcher mGroupby = pGroupby.matcher(sb.toString());
            
            // order by
            Pattern pOrderby = Pattern.compile("order\\s+?by", Pattern.CASE_INSENSITIVE);
            Matcher mOrderby = pOrderby.matcher(sb.toString());
            
            // 支持 select distinct 特定的查重统计，整条语句包装后直接返回
            
            Pattern pDistinct = Pattern.compile("select[ ]{1,}distinct(.*?)from", Pattern.CASE_INSENSITIVE);
            Matcher mDistinct = pDistinct.matcher(queryStr);
            // Searches the original query. Replacing the select list would lose the distinct, so
            // the whole original is counted as the derived table TMP__COUNT.
            if(mDistinct.find()){
                return new StringBuilder("select count(*) as total from ( ").append(queryStr).append( " ) TMP__COUNT").toString();
            }
            
            boolean blnGroupby = false;
            boolean blnOrderby = false;
            
            if (mGroupby.find()) {
                blnGroupby = true;    
            }
            
            if(mOrderby.find()){
                blnOrderby = true;
            }
            
            // With group by, count(*) over the rewritten query would give one count per group, so
            // the original query is wrapped and the outer count gives the number of groups.
            if(blnGroupby){
            	if (blnOrderby ) {
            		Pattern pTmp = Pattern.compile("order\\s+?by", Pattern.CASE_INSENSITIVE);
                    Matcher mTmp = pTmp.matcher(queryStr);
                    if(mTmp.find()){
                   // end minus the match length is the start of the first order by in the
                   // original, so the text from there on is cut before wrapping. For example,
                   // select a from t group by a order by a becomes select count(*) as total from (
                   // select a from t group by a  ) TMP__COUNT.
                   return new StringBuilder("select count(*) as total from ( ").append(queryStr.substring(0, mTmp.end() - mTmp.group().length())).append(" ) TMP__COUNT").toString(); 
                    }else{
                    	// Returns the query unchanged, not a count query.
                    	return queryStr;
                    }
            	}else{
            		StringBuffer sbTmp = new StringBuffer("select count(*) as total from ( ");
            		sbTmp.append(queryStr).append( " ) TMP__COUNT");
            		return sbTmp.toString();
            	}
            }else{
            	if (blnOrderby ) {
            		// Without group by the rewritten query already returns a single count row, so
            		// everything from the first order by onward is dropped.
            		return sb.substring(0, mOrderby.end() - mOrderby.group().length()); 
            	}else{
            		return sb.toString();
            	}
            }
        }
    }
    
    
    /**
     * Overwrites the first sample query before use, prints each regex match for the second one,
     * and ignores any exception.
     */
    public static void main(String[] args) {
        
String sql = "select a.BUYERID, a.REGIONID,a.HOSPITALID,a.BUYERTIME,nvl(sum(e.UNITPRICE * e.BUYERAMOUNT),0),nvl(sum(e.UNITPRICE * e.GOODSAMOUNT_E),0)"
+"from B_BUYERLIST a,B_BUYERMEDICINELISTING d,B_BUYERMEDICINESTANDARD e,B_BUYERMEDICINELISTING f"
+"where a.BUYERID=d.BUYERID and a.BUYERID=e.BUYERID and a.BUYERID=f.BUYERID"
+"and f.DELIVERYFACTORYID='1'"
+"and d.DELIVERYFACTORYID='1'"
+"and a.BUYERID like '%%' and a.HOSPITALID in (select HOSPITALID from P_REGIONHOSPITAL where HOSPITALNAME like '%医院%')"
+"group by a.BUYERID,a.REGIONID,a.HOSPITALID,a.BUYERTIME"
+"order by BUYERID";


sql = " SELECT T.COURSE_ID, T.COURSE_CODE, T.COURSE_NAME, SUM(T.CCNT) CCNT, SUM(T.CAM)   CAM, "
+" SUM(T.CCM) CCM,   SUM(T.ECNT)   ECNT, SUM(T.EAM)  EAM, SUM(T.ECM)   ECM,   SUM(T.TCNT)   TCNT,"
+" SUM(T.TAM)  TAM, SUM(T.TCM)   TCM,   SUM(T.CAM+T.EAM+T.TAM) SAM,SUM(T.CCM+T.ECM+T.TCM) SCM, "
+" SUM(T.CAM+T.EAM+T.TAM+T.CCM+T.ECM+T.TCM)  PAYMENT "
+" FROM ( "
+" SELECT C.COURSE_ID, C.COURSE_NAME, C.COURSE_CODE,  "
+" CASE WHEN O._TYPE='1' THEN SUM(O.PAY_NUM)  ELSE 0 END CCNT,"
+" CASE WHEN O._TYPE='1' THEN SUM(O.ACCOUNT_MONEY)  ELSE 0 END CAM, "
+" CASE WHEN O._TYPE='1' THEN SUM(O.COUPON_MONEY)  ELSE 0 END CCM,"
+" CASE WHEN O._TYPE='2' THEN SUM(O.PAY_NUM)  ELSE 0 END ECNT,"
+" CASE WHEN O._TYPE='2' THEN SUM(O.ACCOUNT_MONEY)  ELSE 0 END EAM,"
+" CASE WHEN O._TYPE='2' THEN SUM(O.COUPON_MONEY)  ELSE 0 END ECM,"
+" CASE WHEN O._TYPE='3' THEN SUM(O.PAY_NUM)  ELSE 0 END TCNT,"
+" CASE WHEN O._TYPE='3' THEN SUM(O.ACCOUNT_MONEY)  ELSE 0 END TAM,"
+" CASE WHEN O._TYPE='3' THEN SUM(O.COUPON_MONEY)  ELSE 0 END TCM"
+" FROM OL_COURSE C "
+" LEFT JOIN ( " 
+" \tSELECT SUM(O1.PAY_NUM) PAY_NUM,O1.ACCOUNT_MONEY, O1.COUPON_MONEY, SUM(O1.PAY_MENT) PAY_MENT,O1.COURSE_ID, O1.ORDER_ID, O1._TYPE FROM ("
+" \tSELECT D.PAY_NUM, O.ACCOUNT_MONEY, O.COUPON_MONEY, D.PAY_MENT,  O.COURSE_ID,\t"
+" \tCASE WHEN O.ORDER_TYPE='2' AND P.PRODUCT_TYPE='2' THEN '2' WHEN O.ORDER_TYPE='2' AND P.PRODUCT_TYPE='3' THEN '3' ELSE '-1' END _TYPE,"
+" \tD.ORDER_ID"
+" \tFROM GO_ORDERDETAIL D "
+" \tLEFT JOIN GO_ORDER O ON D.ORDER_ID=O.ORDER_ID AND O.ORDER_TYPE='2'"
+" \tLEFT JOIN GO_PRODUCT P ON D.PRODUCT_ID=P.PRODUCT_ID"
+" \tWHERE D.COMBINATION_ID IS NULL AND O.PAY_STATUS!='0' AND O.PAY_METHOD='1' ) O1 GROUP BY O1.COURSE_ID, O1.ORDER_ID ,O1._TYPE, O1.ACCOUNT_MONEY, O1.COUPON_MONEY"
+" UNION"
+" SELECT DISTINCT D.PAY_NUM PAY_NUM, O.ACCOUNT_MONEY, O.COUPON_MONEY, O.PAY_MENT,O.COURSE_ID, O.ORDER_ID,'1' _TYPE FROM GO_ORDER O LEFT JOIN GO_ORDERDETAIL D ON O.ORDER_ID=D.ORDER_ID"
+" WHERE O.ORDER_TYPE='1' AND D.COMBINATION_ID IS NOT NULL AND O.PAY_STATUS!='0'  AND O.PAY_METHOD='1' ) O ON O.COURSE_ID = C.COURSE_ID"
+" WHERE C.ENT_ID='e9rj'"
+" GROUP BY C.COURSE_ID, C.COURSE_NAME, C.COURSE_CODE, O._TYPE ) T"
+" WHERE 1=1"
+" GROUP BY T.COURSE_NAME, T.COURSE_CODE, T.COURSE_ID ORDER BY T.COURSE_NAME";

        
        try {
           String regex ="^select (?:(?!select|from)[\\s\\S])*(\\(select (?:(?!from)[\\s\\S])* from [^\\)]*\\)(?:(?!select|from)[^\\(])*)*from";
           
            
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(sql.trim());
            
            // Prints only the prefix from select up to the outer from, not the rewritten count
            // query.
            while(m.find()){
                String s = m.group();
                System.out.println(s);
            }
            
            
        } catch (Exception e) {

        }
    }
}

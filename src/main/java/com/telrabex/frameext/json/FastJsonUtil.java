/*
 * Converts DBDYPO rows to and from fastjson text and rewrites code fields inside that text with
 * display names from a dictionary. The serialising methods turn each row into an object keyed by
 * the row's field names with string values, collect them in a "Rows" array and add count or paging
 * totals. The rewriting methods parse that same shape back, rebuild "Rows" row by row and return
 * new text. Dictionaries come as parallel code and name arrays, DBDYPO arrays with CODE, NAME and
 * FIELDNAME fields, or one DBDYPO holding a CACHED_VALUE map keyed by KEY_PREFIX, a dot and the
 * code.
 */
package com.telrabex.frameext.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telrabex.frameext.simpledb.DBDYPO;
import com.telrabex.frameext.simpledb.page.JdbcPage;
import com.telrabex.framework.service.MessageService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 对FastJson序列化/反序列化方法的工具封装.
 */
public class FastJsonUtil{

	private Date date;
	private String name;

	/**
	 * Rows holds the current page's records, while TotalRows, CurrentPage and TotalPage come from
	 * the page's element total, current page number and last page number; a null page list gives
	 * an empty Rows array.
	 */
	public static String jdbcPage2JsonString(JdbcPage page){
		List<DBDYPO> list = page.getThisPageList();
		JSONObject obj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		if(list != null ) {
			for(DBDYPO po: list) {
				JSONObject jsonObject = new JSONObject();
				for(Object fieldName : po.getFieldList()) {
					// Null values become empty strings and all others their toString, so numbers
					// and dates reach the JSON as text, e.g. 12 becomes "12".
					String value = po.get(fieldName.toString()) == null ? "" : po.get(fieldName.toString()).toString();
					jsonObject.put(fieldName.toString(), value);
				}
				jsonArray.add(jsonObject);
			}
		}
		obj.put("Rows", jsonArray);
		obj.put("TotalRows", page.getTotalNumberOfElements());
		obj.put("CurrentPage", page.getThisPageNumber());
		obj.put("TotalPage", page.getLastPageNumber());
		return obj.toString();
	}
	
    /**
     * Same row layout as the paged form, but Total is supplied by the caller and so may differ
     * from the number of rows when list is one slice of a larger result.
     */
    public static String dbdypoList2JsonString(List<DBDYPO> list, int total){
        JSONObject obj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for(DBDYPO po: list) {
        	JSONObject jsonObject = new JSONObject();
			for(Object fieldName : po.getFieldList()) {
				String value = po.get(fieldName.toString()) == null ? "" : po.get(fieldName.toString()).toString();
				jsonObject.put(fieldName.toString(), value);
			}
			jsonArray.add(jsonObject);
		}
        obj.put("Rows", jsonArray);
		obj.put("Total", total);

        return obj.toString();
    }
    
    /**
     * Total is the list size here, and the list must be non-null because it is iterated directly.
     */
    public static String dbdypoList2JsonString(List<DBDYPO> list){
        JSONObject obj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for(DBDYPO po: list) {
        	JSONObject jsonObject = new JSONObject();
			for(Object fieldName : po.getFieldList()) {
				String value = po.get(fieldName.toString()) == null ? "" : po.get(fieldName.toString()).toString();
				jsonObject.put(fieldName.toString(), value);
			}
			jsonArray.add(jsonObject);
		}
        obj.put("Rows", jsonArray);
		obj.put("Total", list.size());
        return obj.toString();
    }
    
    public static String dbdypoArray2JsonString(DBDYPO[] pos, int total){
    	JSONObject obj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for(DBDYPO po: pos) {
        	JSONObject jsonObject = new JSONObject();
			for(Object fieldName : po.getFieldList()) {
				String value = po.get(fieldName.toString()) == null ? "" : po.get(fieldName.toString()).toString();
				jsonObject.put(fieldName.toString(), value);
			}
			jsonArray.add(jsonObject);
		}
        obj.put("Rows", jsonArray);
		obj.put("Total", total);
        return obj.toString();
    }
    
    /**
     * Total is pos.length, so an empty array yields an empty Rows array and a Total of 0.
     */
    public static String DBDYPOArray2JsonString(DBDYPO[] pos){
    	JSONObject obj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for(DBDYPO po: pos) {
        	JSONObject jsonObject = new JSONObject();
			for(Object fieldName : po.getFieldList()) {
				String value = po.get(fieldName.toString()) == null ? "" : po.get(fieldName.toString()).toString();
				jsonObject.put(fieldName.toString(), value);
			}
			jsonArray.add(jsonObject);
		}
        obj.put("Rows", jsonArray);
		obj.put("Total", pos.length);
        return obj.toString();
    }

    /**
     * One row as a flat object with the same string conversion, without the Rows wrapper or a
     * total.
     */
    public static String po2JsonString(DBDYPO po) {
		JSONObject jsonObject = new JSONObject();
		for(Object fieldName : po.getFieldList()) {
			String value = po.get(fieldName.toString()) == null ? "" : po.get(fieldName.toString()).toString();
			jsonObject.put(fieldName.toString(), value);
		}
		return jsonObject.toString();
	}
    
    /**
     * 将JsonObject转换为DBDYPO，fieldName全部转为大写字符
     * @return DBDYPO
     */
    public static DBDYPO jsonObject2DBDYPO(JSONObject obj) {
    	DBDYPO po = new DBDYPO();
    	// Keys are upper-cased, so userName and USERNAME map to the same field USERNAME; values
    	// are stored as parsed, not turned into strings.
    	Iterator it = obj.keySet().iterator();
        while(it.hasNext()){
        	String key = (String)it.next();
        	po.set(key.toUpperCase(), obj.get(key));
        }
    	return po;
    	
    }
    
	/**
	 * 将字符串中的key值转换为value值，转换后的key为fieldName_NAME，对应的值为value
	 * @param jsonString 待转换的json字符串
	 * @param fieldName 待转换的键node
	 * @param code 对应的键值set
	 * @param name 对应的value值set(与code一一对应)
	 * @return String 转换后的json字符串(key与value都保存)
	 */
    public static String addNameWithCode(String jsonString, String fieldName, String[] code, String[] name) {
    	// json字符串转换为对象
    	JSONObject obj = JSON.parseObject(jsonString);
    	// When parsing yields no object the input text is returned unchanged.
    	if(obj == null) {
    		return jsonString;
    	}
    	// A missing dictionary is reported through MessageService and also leaves the text
    	// unchanged.
    	if(code == null || name == null) {
    		MessageService.errString("未取到转换信息，键值转换失败.");
    		return jsonString;
    	}
    	// 从字符串中取出待转换的结构
    	JSONArray jsonArray = JSON.parseArray(obj.get("Rows").toString());
        JSONArray newArray = new JSONArray();
		for(int i = 0; i < jsonArray.size(); i++) {
			// Each row is re-parsed from its text into a separate JSONObject, edited, and
			// collected into newArray; rows without fieldName are kept as they are.
			JSONObject o = JSON.parseObject(jsonArray.get(i).toString());
			if(o.containsKey(fieldName)) {
				String value = o.getString(fieldName);
				// code and name pair by index: with code {"1","2"} and name {"Male","Female"}, a
				// row whose SEX is "2" gains SEX_NAME "Female". All matching indices apply, so
				// with duplicate codes the last one's name stays.
				for(int j = 0; j < code.length; j++) {
					if(code[j].equals(value)) {
						o.put(fieldName + "_NAME", name[j]);
					}
				}
			}
			newArray.add(o);
		}
        // Only Rows is replaced; other top-level keys such as Total pass through unchanged.
        obj.remove("Rows");
        obj.put("Rows", newArray);
        return obj.toString();
    }
    
	/**
	 * 将字符串中的key值转换为value值，转换后的key为fieldName_NAME，对应的值为value
	 * @param jsonString 待转换的json字符串
	 * @param fieldName 待转换的键node名
	 * @param pos 转换字典【注意】转换字典中的编码字段必须为CODE，NAME
	 * @return String 转换后的json字符串(key与value都保存)
	 */
    public static String addNameWithCode(String jsonString, String fieldName, DBDYPO[] pos) {
    	JSONObject obj = JSON.parseObject(jsonString);
    	if(obj == null) {
    		return jsonString;
    	}
    	if(pos == null) {
    		MessageService.errString("未取到转换信息，键值转换失败.");
    		return jsonString;
    	}
    	JSONArray jsonArray = JSON.parseArray(obj.get("Rows").toString());
        JSONArray newArray = new JSONArray();
		for(int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSON.parseObject(jsonArray.get(i).toString());
			if(o.containsKey(fieldName)) {
				String value = o.getString(fieldName);
				for(int j = 0; j < pos.length; j++) {
					// A dictionary row applies only if its CODE equals the field's string value
					// and its FIELDNAME equals fieldName, so one array can hold codes for several
					// fields; CODE must be stored as a String to match.
					if(pos[j].get("CODE").equals(value) && fieldName.equals(pos[j].get("FIELDNAME"))) {
						o.put(fieldName + "_NAME", pos[j].get("NAME"));
					}
				}
			}
			newArray.add(o);
		}
        obj.remove("Rows");
        obj.put("Rows", newArray);
        return obj.toString();
    }
    
	/**
	 * 将字符串中的key值转换为value值，转换后的key仍为fieldName，对应的值为value(不保存原code值)
	 * @param jsonString 待转换的json字符串
	 * @param fieldName 待转换的键node名
	 * @param code 对应的键值set
	 * @param name 对应的value值set(与code一一对应)
	 * @return String 转换后的json字符串
	 */
    public static String replaceCodeWithName(String jsonString, String fieldName, String[] code, String[] name) {
    	JSONObject obj = JSON.parseObject(jsonString);
    	if(obj == null) {
    		return jsonString;
    	}
    	if(code == null || name == null) {
    		MessageService.errString("未取到转换信息，键值转换失败.");
    		return jsonString;
    	}
		JSONArray jsonArray = JSON.parseArray(obj.get("Rows").toString());
		JSONArray newArray = new JSONArray();
		for(int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSON.parseObject(jsonArray.get(i).toString());
			if(o.containsKey(fieldName)) {
				String value = o.getString(fieldName);
				for(int j = 0; j < code.length; j++) {
					if(code[j].equals(value)) {
						// value was read before the loop, so later indices still compare against
						// the original code even after the field now holds a name.
						o.put(fieldName, name[j]);
					}
				}
			}
			newArray.add(o);
		}
        obj.remove("Rows");
        obj.put("Rows", newArray);
        return obj.toString();
    }
    
	/**
	 * 将字符串中的key值转换为value值，转换后的key仍为fieldName，对应的值为value(不保存原code值)
	 * @param jsonString 待转换的json字符串
	 * @param fieldName 待转换的键node名
	 * @param pos 值字典【注意】值字典中的编码字段必须为CODE，NAME
	 * @return String 转换后的json字符串
	 */
    public static String replaceCodeWithName(String jsonString, String fieldName, DBDYPO[] pos) {
    	JSONObject obj = JSON.parseObject(jsonString);
    	if(obj == null) {
    		return jsonString;
    	}
    	if(pos == null) {
    		MessageService.errString("未取到转换信息，键值转换失败.");
    		return jsonString;
    	}
		JSONArray jsonArray = JSON.parseArray(obj.get("Rows").toString());
		JSONArray newArray = new JSONArray();
		for(int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSON.parseObject(jsonArray.get(i).toString());
			if(o.containsKey(fieldName)) {
				String value = o.getString(fieldName);
				for(int j = 0; j < pos.length; j++) {
					// Same FIELDNAME-scoped match as the array form of addNameWithCode, except the
					// code itself is overwritten by NAME.
					if(pos[j].get("CODE").equals(value) && fieldName.equals(pos[j].get("FIELDNAME"))) {
						o.put(fieldName, pos[j].get("NAME"));
					}
				}
			}
			newArray.add(o);
		}
        obj.remove("Rows");
        obj.put("Rows", newArray);
        return obj.toString();
    }
    
	/**
	 * 将字符串中的key值转换为value值，转换后的key为fieldName_NAME，对应的值为value
	 * @param jsonString 待转换的json字符串
	 * @param fieldName 待转换的键node
	 * @param po 转换字典
	 * @return String 转换后的json字符串
	 */
    @SuppressWarnings("unchecked")
	public static String addNameWithCode(String jsonString, String fieldName, DBDYPO po) {
    	JSONObject obj = JSON.parseObject(jsonString);
    	if(obj == null) {
    		return jsonString;
    	}
    	if(po == null) {
    		MessageService.errString("未取到转换信息，键值转换失败.");
    		return jsonString;
    	}
    	JSONArray jsonArray = JSON.parseArray(obj.get("Rows").toString());
        JSONArray newArray = new JSONArray();
		for(int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSON.parseObject(jsonArray.get(i).toString());
			if(o.containsKey(fieldName)) {
				// String.valueOf turns a missing field value into the text "null", which is then
				// looked up like any other code.
				String value = String.valueOf(o.getString(fieldName));
				Map<String, DBDYPO> map = (Map<String, DBDYPO>) po.get("CACHED_VALUE");
				// A missing CACHED_VALUE map ends the whole call with the original text,
				// discarding rows already processed.
				if(map == null) {
					MessageService.errString("未取到转换信息，键值转换失败.");
					return jsonString;
				}
				String keyPrefix = po.get("KEY_PREFIX").toString();
				// The key is KEY_PREFIX, a dot and the code: prefix SEX with value 2 reads entry
				// "SEX.2" and takes its NAME; an absent entry still adds SEX_NAME, set to an empty
				// string.
				String name = map.get(keyPrefix + "."+ value) == null ? "" : String.valueOf(map.get(keyPrefix + "."+ value).get("NAME"));
				o.put(fieldName + "_NAME", name);
			}
			newArray.add(o);
		}
        obj.remove("Rows");
        obj.put("Rows", newArray);
        return obj.toString();
    }
    
	/**
	 * 将字符串中的key值转换为value值，转换后的key仍为fieldName，对应的值为value(不保留初始值)
	 * @param jsonString 待转换的json字符串
	 * @param fieldName 待转换的键node
	 * @param po 转换字典
	 * @return String 转换后的json字符串
	 */
    @SuppressWarnings("unchecked")
	public static String replaceCodeWithName(String jsonString, String fieldName, DBDYPO po) {
    	JSONObject obj = JSON.parseObject(jsonString);
    	if(obj == null) {
    		return jsonString;
    	}
    	if(po == null) {
    		MessageService.errString("未取到转换信息，键值转换失败.");
    		return jsonString;
    	}
    	JSONArray jsonArray = JSON.parseArray(obj.get("Rows").toString());
        JSONArray newArray = new JSONArray();
		for(int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSON.parseObject(jsonArray.get(i).toString());
			if(o.containsKey(fieldName)) {
				String value = String.valueOf(o.getString(fieldName));
				Map<String, DBDYPO> map = (Map<String, DBDYPO>) po.get("CACHED_VALUE");
				// Unlike addNameWithCode, a missing map or KEY_PREFIX does not stop the call;
				// String.valueOf turns a null prefix into "null", which is then used as the
				// prefix.
				String keyPrefix = String.valueOf(po.get("KEY_PREFIX"));
				// Rows whose key has no entry keep their original code, so unknown codes stay
				// visible.
				if(map != null && map.get(keyPrefix + "."+ value) != null) {
					String name = map.get(keyPrefix + "." + value).get("NAME").toString();
					o.put(fieldName, name);
				}
			}
			newArray.add(o);
		}
        obj.remove("Rows");
        obj.put("Rows", newArray);
        return obj.toString();
    }
    
    public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    /**
     * 将JSONArray转换为DBDYPO列表，fieldName全部转为大写字符
     */
    public static List<DBDYPO> jsonArray2DbdypoList(JSONArray array) {
    	List<DBDYPO> poList = new ArrayList<>();
    	// The list follows the array's order; keys are upper-cased as in jsonObject2DBDYPO and
    	// values kept as parsed.
    	for(int i = 0; i < array.size(); i++) {
    		JSONObject obj = array.getJSONObject(i);
    		DBDYPO po = new DBDYPO();
    		Iterator<Map.Entry<String, Object>> it = obj.entrySet().iterator();
    		while(it.hasNext()) {
    			Map.Entry<String, Object> entry = it.next();
    			po.set(entry.getKey().toUpperCase(), entry.getValue());
    		}
    		poList.add(po);
    	}
    	return poList;
    }
    
}

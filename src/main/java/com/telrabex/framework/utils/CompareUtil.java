/*
 * Builds a text record of the fields whose values differ between two records, walking the old
 * record's field list.
 */
package com.telrabex.framework.utils;

import com.telrabex.frameext.simpledb.DBDYPO;

import java.util.List;

public class CompareUtil {
    public static String compare(Object oldObj,Object newObj) {
        StringBuffer compareStr=new StringBuffer("");

        try {
            DBDYPO oldpo = (DBDYPO)oldObj;
            DBDYPO newpo = (DBDYPO)newObj;
            List fieldList = oldpo.getFieldList();
            for(Object obj : fieldList) {
                Object oldValue = null;
                Object newValue = null;
                if(obj==null||"".equals(obj)) {
                    continue;
                }
                oldValue = oldpo.get(obj.toString());
                newValue = newpo.get(obj.toString());
                // Two nulls count as equal. A change is written as "name由[a]变更为[b];", and a null
                // side prints as "null".
                if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
                    compareStr.append(obj.toString()).append("由[")
                            .append(oldValue).append("]变更为[").
                            append(newValue).append("];");
                }
            }
        }catch (Exception ex) {
            // A failure, such as either argument not being a DBDYPO, is printed, and whatever text
            // was built so far is returned.
            ex.printStackTrace();
        }

        return compareStr.toString();

    }
}

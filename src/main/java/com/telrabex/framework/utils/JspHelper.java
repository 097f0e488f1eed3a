/*
 * Lets JSP pages look up values by key, first in a map kept in the session and then in the
 * request's ActionContext. The constructor captures both once. The three getters share the same
 * search and differ only in the cast they apply, while the error getters read the context alone.
 */
package com.telrabex.framework.utils;

import com.telrabex.framework.actions.ActionContextDataBean;
import com.telrabex.framework.context.ActionContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

//用于jsp文件调用
public class JspHelper {
    ActionContext actionContext = null;
    Object sessionObj = null;

    public JspHelper(HttpServletRequest request) {
        // getSession() creates a session when none exists, so building this object always leaves
        // the request with one.
        HttpSession session = request.getSession();
        sessionObj = session.getAttribute("hmSessionData");
        actionContext = (ActionContext) request.getAttribute("ActionContext");
    }

    public Object getObjValue(String key) {
        Object obj = null;
        if (sessionObj != null) {
            // The session attribute must be a HashMap of ActionContextDataBean values, or these
            // casts throw ClassCastException.
            HashMap hm = (HashMap) sessionObj;
            Set set = hm.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // The scan does not stop at a match, but HashMap keys are unique, so at most one
                // entry matches.
                if (entry.getKey().equals(key)) {
                    ActionContextDataBean acdb = (ActionContextDataBean)entry.getValue();
                    obj = acdb.getValues();
                }
            }
        }
        // A missing session entry or a null stored value falls back to the context, so a non-null
        // session value always wins.
        if(obj == null){
            obj = actionContext == null ? null : actionContext.getObjValue(key);
        }
        return obj;
    }

    public Object[] getArrayValue(String key){
        Object[] obj = null;
        if (sessionObj != null) {
            HashMap hm = (HashMap) sessionObj;
            Set set = hm.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getKey().equals(key)) {
                    ActionContextDataBean acdb = (ActionContextDataBean)entry.getValue();
                    // Throws ClassCastException if the stored value is not an Object array.
                    obj = (Object[])acdb.getValues();
                }
            }
        }
        if(obj == null){
            obj = actionContext == null ? null : actionContext.getArrayValue(key);
        }
        return obj;
    }

    public String getStringValue(String key) {
        String str = null;
        if (sessionObj != null) {
            HashMap hm = (HashMap) sessionObj;
            Set set = hm.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getKey().equals(key)) {
                    ActionContextDataBean acdb = (ActionContextDataBean)entry.getValue();
                    // Uses the same search as getObjValue, but the stored value must be a String.
                    str = (String) acdb.getValues();
                }
            }
        }
        if(str == null){
            str = actionContext == null ? null : actionContext.getStringValue(key);
        }
        return str;
    }

    public String getErrCode(){
        return actionContext == null ? null : actionContext.getErrorCode();
    }

    public String getErrMsg(){
        return actionContext == null ? null : actionContext.getErrorContext();
    }
}

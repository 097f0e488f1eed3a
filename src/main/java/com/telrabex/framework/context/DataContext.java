/*
 * Contract for passing named parameters between screen-side programs. It offers typed setters and
 * getters for objects, strings, numbers and arrays, and each getter has a variant that takes a
 * fallback value. It also carries an action key and a parameter map. Implementations decide where
 * a name is stored, and isInScope reports whether they hold it.
 */
package com.telrabex.framework.context;

import java.util.Map;

/**
 * <P>类功能说明：接口类，主要提供界面程序之间的参数传递与数据存取
 */
public interface DataContext {

  /**
  * @ op 明：获取actionKey
  */
   String  getActionKey();

  Map getActionPara();
  
  public void setActionKey(String actionKey) ;
  
  /**
   * Implementations shown answer this differently: the request store checks for a present non-null
   * value, and the session store checks for a configured key.
   */
  boolean    isInScope(String paraName);

  /**
   * The second argument is the value that gets stored, despite its name.
   */
  void    setValue(String paraName,Object defaultValue);

  Object    getValue(String paraName);
  
  void    setObjValue(String paraName,Object defaultValue);

  Object    getObjValue(String paraName);

  Object    getObjValue(String paraName,Object defaultValue);

  void   setStringValue(String paraName,String defaultValue);

  String getStringValue(String paraName);

  String getStringValue(String paraName,String defaultValue);

void    setIntValue(String paraName,Integer defaultValue);

Integer getIntegerValue(String paraName);

Integer getIntegerValue(String paraName,Integer defaultValue);

void    setLongValue(String paraName,Long defaultValue);

Long  getLongValue(String paraName);

Long  getLongValue(String paraName,Long defaultValue);

void    setDoubleValue(String paraName,Double defaultValue);

Double  getDoubleValue(String paraName);

Double  getDoubleValue(String paraName,Double defaultValue);

void    setFloatValue(String paraName,Float defaultValue);

Float   getFloatValue(String paraName);

Float   getFloatValue(String paraName,Float defaultValue);

void    setArrayValue(String paraName,Object[] defaultValue);

Object[] getArrayValue(String paraName);

Object[] getArrayValue(String paraName,Object[] defaultValue);

}

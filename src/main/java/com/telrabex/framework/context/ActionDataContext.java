package com.telrabex.framework.context;

/**
 * <P>类功能说明：Action数据存储类
 */

public class ActionDataContext extends SubDataContext 
{
 
}

/*
 * Builds one line of "Name=value" pairs, grouped in brackets. For example, level "INFO" and model
 * "order" with all other fields null start "Level=INFO, [ModelName=order, Contents=null],
 * Key=null, ".
 */
package com.telrabex.framework.log.businesslog;

/**
 * 
 * Description: 简单的格式化输出业务日志信息
 *
 */
public class CommonFormat implements BusinessLogFormat {

	@Override
	public String format(BusinessLogBean logBean) {
		StringBuilder sb=new StringBuilder();
		// StringBuilder appends null fields as the text "null", so this method never throws for
		// unset fields. It does throw if logBean itself is null.
		sb.append("Level=").append(logBean.getLevel()).append(", ")
		  .append("[ModelName=").append(logBean.getModelName()).append(", ")
		  .append("Contents=").append(logBean.getContents()).append("], ")
		  .append("Key=").append(logBean.getKey()).append(", ")
		  .append("[IP=").append(logBean.getLogip()).append(", ")
		  .append("OpNo=").append(logBean.getOpno()).append(", ")
		  .append("OpName=").append(logBean.getOpname()).append(", ")
		  .append("OpTime=").append(logBean.getOptime()).append(", ")
		  .append("OperateType=").append(logBean.getOperateType()).append("], ")
		  .append("[Simpledbtype=").append(logBean.getSimpledbtype()).append(", ")
		  .append("TableName=").append(logBean.getTableName()).append("], ")
		  .append("[Extid=").append(logBean.getExtid()).append(", ")
		  .append("ExtNo=").append(logBean.getExtno()).append(", ")
		  .append("ExtTable=").append(logBean.getExtTable()).append("]");
		return sb.toString();
	}

}

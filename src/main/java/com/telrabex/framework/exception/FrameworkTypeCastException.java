/*
 * Checked exception for type conversion failures. toString always returns the same fixed text,
 * whatever message or cause was given, while getMessage still returns the message passed in.
 */
package com.telrabex.framework.exception;

/**
 * 类型转换异常
 *
 */
public class FrameworkTypeCastException extends Exception{
	private static final long serialVersionUID = 1391723708869829881L;
	public FrameworkTypeCastException(){
		super();
	}
	
	public FrameworkTypeCastException(String message){
		super(message);
	}
	
	public FrameworkTypeCastException(Throwable cause){
		super(cause);
	}
	
	public FrameworkTypeCastException(String message, Throwable cause){
		super(message,cause);
	}
	
	public String toString(){
		return "xml配置的参数类型与request中的参数值 不匹配";
	}

}

/*
 * SQLException that also carries a key, and keeps its own message that its getters and setters
 * read and change. toString prints them as "[key]:message", e.g. key "E01" and message "bad" give
 * "[E01]:bad".
 */
package com.telrabex.framework.exception;

import java.sql.SQLException;

public class FrameworkSQLException extends SQLException{

	private static final long serialVersionUID = 7616363226026712022L;
	private String key=null;
	private String message=null;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public FrameworkSQLException(){
		super();
		this.message="";
		this.key="";
	}
	
	/**
	 * Key is left null here, so toString prints "[null]:message". The no-arg constructor sets both
	 * fields to "" instead.
	 */
	public FrameworkSQLException(String message){
		super(message);
		this.message=message;
	}
	
	public FrameworkSQLException(String key,String message){
		super(message);
		this.key=key;
		this.message=message;
	}
	
	public String toString(){
		return new StringBuilder("[").append(this.getKey()).append("]:").append(this.getMessage()).toString();
	}
}

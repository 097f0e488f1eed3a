/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.telrabex.framework.exception;

/**
 * 用户操作或配置不正确时抛出的异常。
 */
public class UserOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserOperationException(String message) {
		super(message);
	}
}

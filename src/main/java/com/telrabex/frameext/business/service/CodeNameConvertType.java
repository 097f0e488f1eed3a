/*
 * Two constants, ADD and REPLACE; the shown code never switches on them.
 */
package com.telrabex.frameext.business.service;

/**
 * 上下文code与name转换方式
 */
public enum CodeNameConvertType {
	ADD, REPLACE;
}

package com.telrabex.frameext.business.service.annotate;

/**
 * 转发类型
 */
public enum DispatchType {

	// URL转发
	FORWARD,
	// URL重定向
	REDIRECT,
	// 表单转发
	FORM,
	// ajax转发
	AJAX;
}

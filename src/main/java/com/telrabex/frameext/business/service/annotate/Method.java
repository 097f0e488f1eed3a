package com.telrabex.frameext.business.service.annotate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法作用策略
 *
 */
@Target( { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface Method {

	/** 是否开启事务机制 */
	public boolean transaction();

	/** 是否检测权限信息 */
	public boolean checkUserInfo();

	/** 是否开启资源机制 */
	public boolean connection() default true;
}

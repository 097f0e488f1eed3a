package com.telrabex.frameext.business.service.annotate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法转发标示
 */
@Target( { ElementType.METHOD })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface Dispatch {

	/** 转发类型 */
	DispatchType[] type() default DispatchType.FORM;

	/** 转发路径 */
	String[] url();

	/** 方法返回值与type对应的内容 */
	int[] returnValue() default { 1 };
}

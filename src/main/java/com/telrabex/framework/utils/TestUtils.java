/*
 * Times a stretch of code: testBegin returns the current wall-clock time in milliseconds, and
 * testEnd takes that value and prints the start time, the end time and the gap between them.
 */
package com.telrabex.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TestUtils {
	
	/**
	 * 返回开启的系统时间
	 */
	public static long testBegin() {
		return System.currentTimeMillis();
	}
	
	/**
	 * 打印开始时间、结束时间及两者的时间差
	 * @param begin 由 testBegin 返回的开始时间
	 */
	public static void testEnd(long begin){
		long end = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss SSS");
		System.out.print("开始时间:" + sdf.format(new Date(begin)));
		System.out.print("   结束时间:" + sdf.format(new Date(end)));
		// The gap is in raw milliseconds, so a begin of 1000 and an end of 1250 print 250.
		System.out.println("   两个时间差：" + (end - begin));
	}
}

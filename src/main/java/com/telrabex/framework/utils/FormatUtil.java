/*
 * Formats floating-point numbers and dates into display strings and returns every other value
 * unchanged.
 */
package com.telrabex.framework.utils;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Title: 格式化数据的工具类</p>
 */
public class FormatUtil {
    public FormatUtil() {
    }
    public static void main(String[] args) {

    }
    /** 默认的小数格式化样式 */
    public static final String DECIMAL_PATTERN = "#.##";
    /** 默认的日期格式化样式 */
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 格式化小数和日期，其他值原样返回
     *
     * @param value Object
     * @return Object
     */
    public static Object format(Object value) {
        DecimalFormat decimal = null;
        SimpleDateFormat date = null;
        if(value != null){
            // Keeps at most two decimals, drops trailing zeros and rounds half-even: 3.14159 gives
            // "3.14" and 2.0 gives "2". Integer and BigDecimal pass through unchanged.
            if(value instanceof Double) {
                decimal = new DecimalFormat(DECIMAL_PATTERN);
                return decimal.format(value);
            } else if(value instanceof Float) {
                decimal = new DecimalFormat(DECIMAL_PATTERN);
                return decimal.format(value);
            } else if(value instanceof Date || value instanceof java.sql.Date || value instanceof Time || value instanceof Timestamp){
                date = new SimpleDateFormat(DATE_PATTERN);
                return date.format(value);
            }
        }
        return value;
    }
}

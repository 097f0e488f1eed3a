package com.telrabex.frameext.simpledb.page;

/**
 * 分页结果的类型，由JdbcPage实现。
 */
public interface Page {
}

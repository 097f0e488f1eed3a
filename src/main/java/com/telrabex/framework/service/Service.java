/*
 * Contract each service meets: initialize with parameters, getName, destory.
 */
package com.telrabex.framework.service;

import java.util.HashMap;

/**
 * 服务接口。
 * 每个服务都需要实现该接口。
 */
public interface Service {
    void initialize(HashMap paraMap);

    String getName();

    void destory() throws Exception;
}

package com.huawei.mcs.api.client;

/**
 * 配置基础类.
 *
 * @param <R> 配置数据类型
 * @see ClientConfig
 */
public abstract class ConfigBase<R> {
}

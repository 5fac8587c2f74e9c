/*
 * Selects which of four deployment environments the build targets; currentEnv is a compile-time
 * constant, so switching means editing it.
 */
package com.cmcc.aoe.config;

public class EnvironmentConfig {


    /**
     * 切换环境的接口
     */
    public final static EnvType currentEnv = EnvType.CMCC_ENV;

    public enum EnvType {

        /**
         * 正式环境，生产环境，上线使用
         */
        SYNOLOR_ONLINE_ENV,

        /**
         * 测试开发环境
         */
        SYNOLOR_TEST_ENV,

        /**
         * 开发环境
         */
        SYNOLOR_DEV_ENV,

        CMCC_ENV,

    }
}

/*
 * Reads the config.properties classpath resource once, when the class is first initialized, and
 * exposes the parsed environment and tag as static fields for other code to read. If the resource
 * is missing or fails to load, both fields keep their defaults, RELEASE and null.
 */
package com.cmcc.sso.sdk.common;

import com.cmcc.sso.sdk.util.IoUtils;
import com.cmcc.sso.sdk.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EnvConfig {

    public static Config.ENV environment = Config.ENV.RELEASE;

    public static String tag = null;

    static {
        loadConfig();
    }

    /**
     * Matches against the enum constants' toString text, so null, unknown or differently cased
     * values all fall back to RELEASE.
     */
    public static Config.ENV parseEnvironment(String environment) {
        if (Config.ENV.DEBUG.toString().equals(environment)) {
            return Config.ENV.DEBUG;
        } else if (Config.ENV.DEVELOP.toString().equals(environment)) {
            return Config.ENV.DEVELOP;
        } else if (Config.ENV.TEST.toString().equals(environment)) {
            return Config.ENV.TEST;
        }
        return Config.ENV.RELEASE;
    }

    public static void loadConfig() {
        InputStream is = EnvConfig.class.getClassLoader().getResourceAsStream("config.properties");
        if (is == null) {
            Logger2.logMessage("config not found...");
            return;
        }
        Properties properties = new Properties();
        try {
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            IoUtils.closeQuietly(is);
        }
        String e = properties.getProperty("ENVIRONMENT");
        environment = parseEnvironment(e);
        tag = properties.getProperty("TAG");
    }
}

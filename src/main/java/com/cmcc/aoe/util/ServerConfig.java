/*
 * Picks the server host, port and service code for the active EnvironmentConfig.currentEnv, and
 * any environment not listed keeps the defaults.
 */
package com.cmcc.aoe.util;

import com.cmcc.aoe.config.EnvironmentConfig;
import com.cmcc.aoe.config.Params;

public class ServerConfig {

	public static String getServerHost() {

		String hostIp = "203.0.113.10";
		switch (EnvironmentConfig.currentEnv) {
		case CMCC_ENV:
			hostIp = "dns.push.example";
			break;
		case SYNOLOR_DEV_ENV:
			hostIp = "dev.push.example";
			break;
		case SYNOLOR_TEST_ENV:
			hostIp = "test.push.example";
			break;

		default:
			break;
		}

		// The setting aoe.dns.host points the directory phase at another host (a test's gateway).
		return System.getProperty("aoe.dns.host", hostIp);

	}

	public static int getServerPort() {

		int port = Params.defaultPort;
		switch (EnvironmentConfig.currentEnv) {
		case CMCC_ENV:
			port = Params.releasePort;
			break;
		case SYNOLOR_DEV_ENV:
			port = Params.devPort;
			break;
		case SYNOLOR_TEST_ENV:
			port = Params.testPort;
			break;
		default:
			break;
		}
		// Integer.getInteger falls back to the environment port when aoe.dns.port is unset or not
		// a valid integer.
		return Integer.getInteger("aoe.dns.port", port);

	}

	/**
	 * Its switch has only a default branch, so every environment gets the same code.
	 */
	public static String getServiceCode() {
		String sercode = "10600000";
		switch (EnvironmentConfig.currentEnv) {
		default:
			break;
		}

		return sercode;

	}

}

/*
 * Two global mutable flags, loggable and enabled, both starting true.
 */
package com.obnolio.xiaoxuntong.util;

public class SwitchConfig {
	public static boolean loggable =true;
	public static boolean enabled=true;
}

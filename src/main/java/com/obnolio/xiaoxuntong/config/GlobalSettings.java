/*
 * Two process-wide mutable static integers: mode starts at 0, status at 1.
 */
package com.obnolio.xiaoxuntong.config;

public class GlobalSettings {
	public static int mode = 0;
	public static int status = 1;
}

/*
 * Two process-wide mutable static flags, both starting as true.
 */
package com.obnolio.xiaoxuntong.forum;

public class ForumFlags {
	public static boolean allowPosting = true;
	public static boolean allowReplies = true;
}

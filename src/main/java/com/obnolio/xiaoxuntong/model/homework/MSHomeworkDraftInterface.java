/*
 * Declares the single check isEmpty, which each draft class implements over its own fields.
 */
package com.obnolio.xiaoxuntong.model.homework;

public interface MSHomeworkDraftInterface {
    boolean isEmpty();
}

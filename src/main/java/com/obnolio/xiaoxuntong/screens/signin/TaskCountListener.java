/*
 * Receives a teacher's sign-in task count once it has loaded.
 */
package com.obnolio.xiaoxuntong.screens.signin;

import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherTaskCountInfo;

public interface TaskCountListener {

    void onTaskCountLoaded(AckSignInTeacherTaskCountInfo info);
}

package com.obnolio.xiaoxuntong.messages.adapter;

import java.io.Serializable;

/**
 * A class's sign-in counts for one day, as the home feed and the class summary show them.
 */
public class SignInStatistics implements Serializable {
    public String title;
    public String className;
    public String date;
    public int totalCount;
    public int normalCount;
    public int askLeaveCount;
    public int lateCount;
    public int absentCount;
}

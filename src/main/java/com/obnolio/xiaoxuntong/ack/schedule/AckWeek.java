/*
 * Serializable pair of a week id and its display name.
 */
package com.obnolio.xiaoxuntong.ack.schedule;

import java.io.Serializable;

public class AckWeek implements Serializable {
    public int weekId;      //周id
    public String weekName;  //第n周
}

/*
 * Serializable class record with ids, the class name and its album count.
 */
package com.obnolio.xiaoxuntong.ack;

import java.io.Serializable;

public class AckUserClass implements Serializable {
    public String className;
    public int classId;
    public int schoolId;

    // 班级关联的相册个数
    public int albumNum;
}

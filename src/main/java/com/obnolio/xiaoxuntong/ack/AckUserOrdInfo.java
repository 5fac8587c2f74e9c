/*
 * Serializable record of a status code, a message and a free-day count as text.
 */
package com.obnolio.xiaoxuntong.ack;

import java.io.Serializable;

public class AckUserOrdInfo implements Serializable{
    public int  status;
    public String message;
    public String freeDays;
}

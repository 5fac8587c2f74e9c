/*
 * Serializable album record: id, name, thumbnail link, picture count, and creation and update
 * times held as doubles.
 */
package com.obnolio.xiaoxuntong.ack;

import java.io.Serializable;

public class AckClassReportAlbum implements Serializable {
    public int albumId;
    public String albumName;
    public String thumbUrl;
    public int picNumber;
    public double createTime;
    public double updateTime;
}

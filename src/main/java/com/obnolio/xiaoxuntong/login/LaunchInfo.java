package com.obnolio.xiaoxuntong.login;

/**
 * The start-over (launch) image that Microschool fetches and LaunchScreen shows: the image, the
 * page it opens, and whether that page takes the login sid (isSid 1).
 */
public class LaunchInfo {
    public String imageUrl;
    public String url;
    public int isSid;
}

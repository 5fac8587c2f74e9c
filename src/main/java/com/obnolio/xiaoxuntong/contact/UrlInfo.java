/*
 * Holder for one record of four URL strings plus an id. The id has a setter but no getter, and all
 * values stay null until they are loaded or set.
 */
package com.obnolio.xiaoxuntong.contact;

public class UrlInfo {
    private int		 id;
    private String   url1;
    private String   url2;
    private String   url3;
    private String   url4;
    
	public String getUrl1() {
		return url1;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setUrl1(String url1) {
		this.url1 = url1;
	}
	public String getUrl2() {
		return url2;
	}
	public void setUrl2(String url2) {
		this.url2 = url2;
	}
	public String getUrl3() {
		return url3;
	}
	public void setUrl3(String url3) {
		this.url3 = url3;
	}
	public String getUrl4() {
		return url4;
	}
	public void setUrl4(String url4) {
		this.url4 = url4;
	};
}

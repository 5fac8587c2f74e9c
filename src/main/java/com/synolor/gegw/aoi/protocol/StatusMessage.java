/*
 * Adds setStatus to Message2; the three response types implement it.
 */
package com.synolor.gegw.aoi.protocol;

public interface StatusMessage extends Message2 {

	public void setStatus(StatusCode status);
	
}

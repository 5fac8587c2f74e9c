/*
 * Extends Message2 without adding methods; the request and response types implement it.
 */
package com.synolor.gegw.aoi.protocol;

public interface ProtocolMessage extends Message2 {

}

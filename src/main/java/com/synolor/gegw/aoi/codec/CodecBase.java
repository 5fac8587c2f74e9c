/*
 * Empty abstract base with no members; AoiStreamReader extends it.
 */
package com.synolor.gegw.aoi.codec;

public abstract class CodecBase {

}

/*
 * Names three image formats, JPEG, PNG and WEBP, as enum constants.
 */
package com.obnolio.xiaoxuntong.util;

public enum ImageType {
    JPEG, PNG, WEBP
}

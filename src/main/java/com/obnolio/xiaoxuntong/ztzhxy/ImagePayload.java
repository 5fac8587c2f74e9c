/*
 * Serializable holder for a base64 image sent back to the page.
 */
package com.obnolio.xiaoxuntong.ztzhxy;

import java.io.Serializable;

public class ImagePayload implements Serializable {
    public String image_b64;
}

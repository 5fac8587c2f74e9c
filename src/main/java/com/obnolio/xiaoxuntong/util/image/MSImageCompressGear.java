package com.obnolio.xiaoxuntong.util.image;

/**
 * How ImageCompressor sizes its output. CUSTOM_GEAR bounds it by the compressor's own max width and
 * height.
 */
public enum MSImageCompressGear {
    CUSTOM_GEAR
}

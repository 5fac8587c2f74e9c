package com.obnolio.library.wrapper.retrofit.model;

/**
 * One file of an upload: its path and the form field it is sent under.
 */
public class MSUploadFileInfo {

    public final String filePath;

    public final String fieldName;

    public MSUploadFileInfo(String filePath, String fieldName) {
        this.filePath = filePath;
        this.fieldName = fieldName;
    }
}

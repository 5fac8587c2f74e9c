/*
 * Holds the parameters of one file upload and exposes them through UploadInput by returning the
 * stored fields unchanged. pack only validates. url, contentType, uploadTaskID, localFilePath,
 * contentLengthText, contentSize and range must all be non-empty, and three of them also have
 * length caps. The first failed check throws McsException with IllegalInputParam.
 */
package com.huawei.mcs.cloud.trans.upload2;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.tep.utils.StringUtils;

import java.io.InputStream;

public class PcUploadFileInput extends McsPackable implements UploadInput {

    public String       url;
    public String       contentType;
    public String       range;
    public String       contentSize;
    /**
     * The text and numeric forms of the length are kept separately. Validation checks only the
     * text, while getContentLength returns the long, which nothing here derives from the text.
     */
    public String       contentLengthText;
    public long         contentLength;
    public String       uploadTaskID;
    public String       localFilePath;
    /**
     * The stream is neither validated nor exposed through UploadInput, and only toString reads it.
     */
    public InputStream  stream;

    private void validateParams() throws McsException
    {
        if (StringUtils.isEmpty(url))
        {
            throw new McsException(McsError.IllegalInputParam, "url is null", 0);
        }
        if (StringUtils.isEmpty(contentType) || contentType.length() > 256)
        {
            throw new McsException(McsError.IllegalInputParam, "contentType is error", 0);
        }
        // Task ids are capped at 32 characters, so a 33-character id is rejected.
        if (StringUtils.isEmpty(uploadTaskID) || uploadTaskID.length() > 32)
        {
            throw new McsException(McsError.IllegalInputParam, "uploadTaskID is error", 0);
        }
        if (StringUtils.isEmpty(localFilePath) || localFilePath.length() > 4096)
        {
            throw new McsException(McsError.IllegalInputParam, "localFilePath is error", 0);
        }
        // The message names contentLength, but the check is on contentLengthText.
        if (StringUtils.isEmpty(contentLengthText)) {
            throw new McsException(McsError.IllegalInputParam, "contentLength is error", 0);
        }
        if (StringUtils.isEmpty(contentSize))
        {
            throw new McsException(McsError.IllegalInputParam, "contentSize is error", 0);
        }
        if(StringUtils.isEmpty(range))
        {
            throw new McsException(McsError.IllegalInputParam, "range is error", 0);
        }
    }

    @Override
    public String getContentType()
    {
        return contentType;
    }

    @Override
    public String getRange()
    {
        return range;
    }

    @Override
    public String getUploadTaskID()
    {
        return uploadTaskID;
    }

    @Override
    public String getContentSize()
    {
        return contentSize;
    }

    @Override
    public long getContentLength()
    {
        return contentLength;
    }

    @Override
    public String getLocalFilePath()
    {
        return localFilePath;
    }

    /**
     *  Validates the input only; no request body is built.
     */
    @Override
    public String pack() throws McsException
    {
        validateParams();
        return null;
    }

    @Override
    public String toString() {
        // The label contentLength here prints contentLengthText, not the long field.
        return "PcUploadFileInput [url=" + url + ", contentType=" + contentType + ", range=" + range + ", contentSize=" + contentSize
                + ", contentLength=" + contentLengthText + ", uploadTaskID=" + uploadTaskID + ", localFilePath=" + localFilePath
                + ", stream=" + stream + "]";
    }

}

/*
 * Carries the parameters for downloading from a url into a local file, and implements
 * DownloadSource by returning the stored path and offset unchanged. pack only checks that url and
 * localFilePath are non-empty and within their length caps, and it throws McsException with
 * IllegalInputParam on the first failure. range and localFileOffset are never checked.
 */
package com.huawei.mcs.cloud.trans.download2;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.tep.utils.StringUtils;

public class PcDownloadFileInput extends McsPackable implements DownloadSource {

    public String       url;
    public String       range;
    public String       localFilePath;
    public Long         localFileOffset;

    private void validateParams() throws McsException
    {
        // A url of 20480 characters passes, while one of 20481 fails, as does a null or empty url.
        if (StringUtils.isEmpty(url) || url.length() > 20480)
        {
            throw new McsException(McsError.IllegalInputParam, "url is error", 0);
        }
        if (StringUtils.isEmpty(localFilePath) || localFilePath.length() > 4096)
        {
            throw new McsException(McsError.IllegalInputParam, "localFilePath is error", 0);
        }
    }

    @Override
    public Long getLocalFileOffset()
    {
        // May be null, because the field is a boxed Long that nothing here assigns.
        return localFileOffset;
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
        return "PcDownloadFileInput [url=" + url + ", range=" + range
                + ", localFilePath=" + localFilePath + ", localFileOffset=" + localFileOffset + "]";
    }

}

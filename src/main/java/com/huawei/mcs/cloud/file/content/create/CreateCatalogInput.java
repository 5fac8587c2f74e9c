/*
 * Builds the XML body of a create-catalog request from public fields that the caller sets. pack
 * calls validate first, which throws McsException with IllegalInputParam at the first bad string
 * field, and only then appends the elements in a fixed order. catalogType and manualRename are
 * written as their int values, so an unset one is sent as 0. The new name goes through
 * CommonUtil.wrapCdata, while the parent ID and owner are appended as they stand.
 */
package com.huawei.mcs.cloud.file.content.create;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.StringUtils;

public class CreateCatalogInput extends McsPackable
{

	/**
	 * 父目录的文件节点ID
	 */
	public String parentCatalogId;

	/**
	 * 新目录名
	 */
	public String newCatalogName;

	/**
	 * 创建者手机号
	 */
	public String ownerMsisdn;

	/**
	 * 目录类型
	 */
	public int catalogType;

	/**
	 * 云空间的逻辑路径
	 */
	public String path;

	public int manualRename;

	@Override
	public String pack() throws McsException
	{
		// Validation runs before any text is built, so a bad field throws and no partial XML is
		// produced.
		validate();

		StringBuffer sb = new StringBuffer();

		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<createCatalogExt>");
		sb.append("<createCatalogExtReq>");

		sb.append("<parentCatalogID>");
		sb.append(parentCatalogId);
		sb.append("</parentCatalogID>");

		sb.append("<newCatalogName>");
		sb.append(CommonUtil.wrapCdata(newCatalogName));
		sb.append("</newCatalogName>");

		sb.append("<ownerMSISDN>");
		sb.append(ownerMsisdn);
		sb.append("</ownerMSISDN>");

		sb.append("<catalogType>");
		sb.append(catalogType);
		sb.append("</catalogType>");

		sb.append("<path>");
		// A null or empty path becomes an empty path element; appending null directly would write
		// the text null.
		sb.append(StringUtils.isEmpty(path) ? "" : path);
		sb.append("</path>");

		sb.append("<manualRename>");
		sb.append(manualRename);
		sb.append("</manualRename>");

		sb.append("</createCatalogExtReq>");
		sb.append("</createCatalogExt>");

		return sb.toString();
	}

	/**
	 * Checks the fields in a fixed order: parent ID 1 to 32 chars, then a name of 1 to 256 chars
	 * that CommonUtil.containsIllegalFileChar accepts, then an owner of 1 to 128 chars. For
	 * example, a 33-char parentCatalogId fails the first check and the name is never looked at.
	 * catalogType, path and manualRename are not checked.
	 */
	private void validate() throws McsException
	{
		if (StringUtils.isEmpty(parentCatalogId) || parentCatalogId.length() > 32)
			throw new McsException(McsError.IllegalInputParam, "parentcatalogID is error", 0);

		if (StringUtils.isEmpty(newCatalogName) || newCatalogName.length() > 256 || CommonUtil.containsIllegalFileChar(newCatalogName))
			throw new McsException(McsError.IllegalInputParam, "newcatalogName is error", 0);

		if (StringUtils.isEmpty(ownerMsisdn) || ownerMsisdn.length() > 128)
			throw new McsException(McsError.IllegalInputParam, "ownerMSISDN is error", 0);
	}

	@Override
	public String toString()
	{
		return "CreatCatalogInput{" +
				   "parentCatalogID='" + parentCatalogId + '\'' +
				   ", newCatalogName='" + newCatalogName + '\'' +
				   ", ownerMSISDN='" + ownerMsisdn + '\'' +
				   ", catalogType=" + catalogType +
				   ", path='" + path + '\'' +
				   ", manualRename='" + manualRename + '\'' +
				   '}';
	}
}

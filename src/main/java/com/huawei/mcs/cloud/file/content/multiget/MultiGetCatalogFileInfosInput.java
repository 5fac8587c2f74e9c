/*
 * Builds the XML body of a request that fetches catalogs and files by ID for one account. pack
 * calls validate first and then writes account, an optional ctlgIDList and a fileIDList. Each ID
 * is wrapped in a String element, and the list's length attribute carries the array size. At least
 * one of the two lists must hold IDs, and each may hold at most 50.
 */
package com.huawei.mcs.cloud.file.content.multiget;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.base.request.McsPackable;
import com.huawei.mcs.common.CommonUtil;
import com.huawei.tep.utils.StringUtils;

public class MultiGetCatalogFileInfosInput extends McsPackable
{

	public String            account;
	
	/**
	 * 逻辑目录ID
	 */
	public String []         ctlgIdList; 
	public String []         fileIdList;
	@Override
	public String pack() throws McsException
	{
		validate();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<multiGetCatalogFileInfos>");
		sb.append("<multiGetCatalogFileInfosReq>");
		
		sb.append("<account>");
		sb.append(account);
		sb.append("</account>");
		
		// When CommonUtil.isEmpty reports no catalog IDs, the ctlgIDList element is left out
		// altogether, unlike fileIDList below.
		if (!CommonUtil.isEmpty(ctlgIdList)) {
			// The length attribute is the entry count; for example, three IDs give length="3"
			// followed by three String elements.
			sb.append("<ctlgIDList length=\"");
			sb.append(ctlgIdList.length);
			sb.append("\">");
			for (String catalogID : ctlgIdList) {
				sb.append("<String>");
				sb.append(catalogID);
				sb.append("</String>");
			}
			sb.append("</ctlgIDList>");
		}
		
		if (!CommonUtil.isEmpty(fileIdList))
		{
			sb.append("<fileIDList length=\"");
			sb.append(fileIdList.length);
			sb.append("\">");
			for (String contentID : fileIdList) {
				sb.append("<String>");
				sb.append(contentID);
				sb.append("</String>");
			}
			sb.append("</fileIDList>");
		}
		else
		{
			// the file list is always sent, empty if there are no IDs
			sb.append("<fileIDList length=\"");
			sb.append(0);
			sb.append("\"/>");
		}
		
		sb.append("</multiGetCatalogFileInfosReq>");
		sb.append("</multiGetCatalogFileInfos>");
		
		return sb.toString();
	}
	/**
	 * Account must be 1 to 128 chars, and the request is rejected when both lists are empty. A
	 * list over 50 entries is also rejected, so 51 file IDs throw "FileIDList is out of limit."
	 * The null tests come before length so an absent list is not read.
	 */
	private void validate() throws McsException {
		if (StringUtils.isEmpty(account) || account.length() > 128)
			throw new McsException(McsError.IllegalInputParam, "msisdn is null or empty or too long.", 0);
		
		if (CommonUtil.isEmpty(ctlgIdList) && CommonUtil.isEmpty(fileIdList))
			throw new McsException(McsError.IllegalInputParam, "ctlgIDList and fileIDList are both empty.", 0);

		if (ctlgIdList != null && ctlgIdList.length > 50)
			throw new McsException(McsError.IllegalInputParam, "ctlgIDList is out of limit.", 0);
		if (fileIdList != null && fileIdList.length > 50)
			throw new McsException(McsError.IllegalInputParam, "FileIDList is out of limit.", 0);
	}

}

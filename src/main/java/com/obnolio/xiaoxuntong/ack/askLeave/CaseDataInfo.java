package com.obnolio.xiaoxuntong.ack.askLeave;

import java.io.Serializable;

/**
 * 说明:病例(症状)数据信息, one entry of the case list that AskLeaveManager.fetchCaseList reads.
 * No caller reads its fields yet.
 */
public class CaseDataInfo implements Serializable {
}

package com.chinamobile.mcloud.sdk.base.data.isboQueryavailablebenefit;

import com.chinamobile.mcloud.sdk.base.data.McsNetRespone;
import java.util.List;

public class ISBOQueryAvailableBenefitRsp extends McsNetRespone {
    public List<ISBOBenefitModel> userAvailableBenefitList;
}

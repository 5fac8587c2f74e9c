package com.chinamobile.mcloud.sdk.base.data.isboQueryavailablebenefit;


public class ISBOBenefitModel {
    public String benefitNo;
    public String benefitValue;
}

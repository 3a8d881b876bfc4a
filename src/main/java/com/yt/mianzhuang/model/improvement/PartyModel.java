/*
 * Read-only view of a company's manager name and mobile, province and street address; there are no
 * setters, so the values are set only by filling the fields directly.
 */
package com.yt.mianzhuang.model.improvement;

/**
 * 公司信息接口返回的联系人和地址。
 */
public class PartyModel {

    private String managerName;
    private String managerMobile;
    /**
     * Province and partyAddress are stored separately, so a full address needs both.
     */
    private String province;
    private String partyAddress;

    public String getManagerName() {
        return managerName;
    }

    public String getManagerMobile() {
        return managerMobile;
    }

    public String getProvince() {
        return province;
    }

    public String getPartyAddress() {
        return partyAddress;
    }
}

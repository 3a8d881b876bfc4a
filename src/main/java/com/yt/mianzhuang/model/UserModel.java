/*
 * Holds the party id and the list of account types for a user from the older login reply.
 */
package com.yt.mianzhuang.model;

import java.util.List;

/**
 * 旧版登录接口返回的用户。
 */
public class UserModel {

    private String partyId;
    private List<String> accountTypes;

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    /**
     * Returns the list itself, not a copy, so changes made by callers affect this object.
     */
    public List<String> getAccountTypes() {
        return accountTypes;
    }
}

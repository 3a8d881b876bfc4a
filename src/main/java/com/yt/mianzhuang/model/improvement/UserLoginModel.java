/*
 * Holds the signed-in user returned by the login call, with field names matching the JSON keys.
 * UserFragment reads the login id and party name from the instance that MianzhuangApp returns as
 * the current user, and treats null as nobody signed in.
 */
package com.yt.mianzhuang.model.improvement;

/**
 * 登录接口返回的用户信息，字段名即 JSON 的键。
 */
public class UserLoginModel {

    private String partyId;
    private String userLoginId;
    private String userName;
    private String partyName;
    /**
     * Read-only here, with no setter.
     */
    private String accessToken;
    private String roles;
    /**
     * certifiedStatus is text and certificatedStatus is an int; they are separate fields and
     * neither is derived from the other.
     */
    private String certifiedStatus;
    private int certificatedStatus;
    /**
     * Defaults to false when not set.
     */
    private boolean companyAdmin;

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getUserLoginId() {
        return userLoginId;
    }

    public void setUserLoginId(String userLoginId) {
        this.userLoginId = userLoginId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getCertifiedStatus() {
        return certifiedStatus;
    }

    public void setCertifiedStatus(String certifiedStatus) {
        this.certifiedStatus = certifiedStatus;
    }

    public int getCertificatedStatus() {
        return certificatedStatus;
    }

    public boolean isCompanyAdmin() {
        return companyAdmin;
    }
}

/*
 * Plain holder for a company profile, with a getter and setter for each field and no logic.
 * Because the field names are the JSON keys, renaming a field changes which key it maps to in any
 * name-based JSON mapper.
 */
package com.yt.mianzhuang.model;

/**
 * 公司资料，字段名即 JSON 的键。
 */
public class PartyInfo {

    /**
     * Identifier of the company record.
     */
    private String partyId;
    private String companyName;
    private String legalPerson;
    /**
     * Landline, fax and mobile numbers are separate string fields, stored as given without any
     * checks.
     */
    private String phone;
    private String fax;
    private String toName;
    /**
     * City, postal code and address together make up the postal location.
     */
    private String city;
    private String postalCode;
    private String address;
    private String mobilePhone;
    /**
     * Bank name, account holder name and account number together describe one bank account.
     */
    private String bankName;
    private String companyNameOnAccount;
    private String accountNumber;

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCompanyNameOnAccount() {
        return companyNameOnAccount;
    }

    public void setCompanyNameOnAccount(String companyNameOnAccount) {
        this.companyNameOnAccount = companyNameOnAccount;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}

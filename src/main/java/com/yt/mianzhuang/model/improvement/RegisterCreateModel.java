/*
 * Carries the phone number, password and SMS code for a registration request, all fixed by the
 * constructor.
 */
package com.yt.mianzhuang.model.improvement;

/**
 * 注册接口的请求体：手机号、密码和短信验证码。
 */
public class RegisterCreateModel {

    private String userPhone;
    private String password;
    private String activateCode;

    /**
     * There are no getters, so the fields are read only by code that inspects fields directly,
     * such as a JSON serializer.
     */
    public RegisterCreateModel(String userPhone, String password, String activateCode) {
        this.userPhone = userPhone;
        this.password = password;
        this.activateCode = activateCode;
    }
}

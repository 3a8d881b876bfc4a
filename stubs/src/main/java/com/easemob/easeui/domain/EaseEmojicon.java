// Stand-in for EaseUI's EaseEmojicon (EaseUI sits on the Easemob chat SDK, which needs its server
// and native libraries): one big expression of the emoji menu.
package com.easemob.easeui.domain;

public class EaseEmojicon {

    private final String name;
    private final String identityCode;

    public EaseEmojicon(String name, String identityCode) {
        this.name = name;
        this.identityCode = identityCode;
    }

    public String getName() {
        return name;
    }

    public String getIdentityCode() {
        return identityCode;
    }
}

// Stand-in for EaseUI's EaseEmojicon (EaseUI sits on the Easemob chat SDK, which needs its server
// and native libraries): one big expression of the emoji menu.
package com.easemob.easeui.domain;

public class EaseEmojicon {

    private final int bigIcon;
    private final String name;
    private final String identityCode;

    public EaseEmojicon(int bigIcon, String name, String identityCode) {
        this.bigIcon = bigIcon;
        this.name = name;
        this.identityCode = identityCode;
    }

    /** The drawable the emoji menu shows for this expression. */
    public int getBigIcon() {
        return bigIcon;
    }

    public String getName() {
        return name;
    }

    public String getIdentityCode() {
        return identityCode;
    }
}

// Stand-in for EaseUI's EaseEmojiconGroupEntity (EaseUI sits on the Easemob chat SDK, which needs
// its server and native libraries): a group of expressions added to the emoji menu.
package com.easemob.easeui.domain;

import java.util.List;

public class EaseEmojiconGroupEntity {

    private final List<EaseEmojicon> emojiconList;

    public EaseEmojiconGroupEntity(List<EaseEmojicon> emojiconList) {
        this.emojiconList = emojiconList;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }
}

/*
 * Builds a new emoticon group from the four big expression drawables on every call.
 */
package com.yt.mianzhuang.easemob.domain;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconGroupEntity;
import com.yt.mianzhuang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏里的一组大表情：每个表情有图、名字和发给对方的识别码。
 */
public class EmojiconExampleGroupData {

    private static final int[] bigIcons = new int[] {
            R.drawable.big_expression_1,
            R.drawable.big_expression_2,
            R.drawable.big_expression_3,
            R.drawable.big_expression_4
    };

    public static EaseEmojiconGroupEntity getData() {
        List<EaseEmojicon> emojicons = new ArrayList<EaseEmojicon>();
        for (int i = 0; i < bigIcons.length; i++) {
            // Index i gives the name "示例" plus (i+1) and the code "em" plus (1001+i): the first
            // icon is 示例1/em1001 and the fourth is 示例4/em1004.
            emojicons.add(new EaseEmojicon(bigIcons[i], "示例" + (i + 1), "em" + (1000 + i + 1)));
        }
        return new EaseEmojiconGroupEntity(emojicons);
    }
}

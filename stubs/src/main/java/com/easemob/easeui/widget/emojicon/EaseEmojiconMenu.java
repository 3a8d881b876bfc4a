// Stand-in for EaseUI's EaseEmojiconMenu (EaseUI sits on the Easemob chat SDK, which needs its
// server and native libraries): one button per expression of the groups added, built in code.
package com.easemob.easeui.widget.emojicon;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconGroupEntity;

public class EaseEmojiconMenu extends LinearLayout {

    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);
    }

    private EaseEmojiconMenuListener listener;

    public EaseEmojiconMenu(Context context) {
        super(context);
    }

    public void addEmojiconGroup(EaseEmojiconGroupEntity groupEntity) {
        for (final EaseEmojicon emojicon : groupEntity.getEmojiconList()) {
            Button button = new Button(getContext());
            button.setText(emojicon.getName());
            button.setCompoundDrawablesWithIntrinsicBounds(0, emojicon.getBigIcon(), 0, 0);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onExpressionClicked(emojicon);
                    }
                }
            });
            addView(button);
        }
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }
}

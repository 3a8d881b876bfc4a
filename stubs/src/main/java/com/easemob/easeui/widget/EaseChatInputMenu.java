// Stand-in for EaseUI's EaseChatInputMenu (EaseUI sits on the Easemob chat SDK, which needs its
// server and native libraries): a text box with send and talk buttons and the emoji menu, in code.
package com.easemob.easeui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.widget.emojicon.EaseEmojiconMenu;

public class EaseChatInputMenu extends LinearLayout {

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onBigExpressionClicked(EaseEmojicon emojicon);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }

    private final EaseEmojiconMenu emojiconMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        final EditText editText = new EditText(context);
        Button talkButton = new Button(context);
        talkButton.setText("Hold to talk");
        Button sendButton = new Button(context);
        sendButton.setText("Send");
        LinearLayout bar = new LinearLayout(context);
        bar.addView(talkButton);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(sendButton);
        emojiconMenu = new EaseEmojiconMenu(context);
        addView(bar);
        // The emoji menu is always visible below the bar in this stub, unlike EaseUI, whose input
        // menu hides its emoji panel until the face button is pressed and also offers an extend
        // menu, which this stub does not have.
        addView(emojiconMenu);

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                if (listener != null && content.length() > 0) {
                    editText.setText("");
                    listener.onSendMessage(content);
                }
            }
        });
        talkButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }
        });
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenu.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                if (listener != null) {
                    listener.onBigExpressionClicked(emojicon);
                }
            }
        });
    }

    public EaseEmojiconMenu getEmojiconMenu() {
        return emojiconMenu;
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }
}

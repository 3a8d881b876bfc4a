// Stand-in for EaseUI's EaseVoiceRecorderView: a desktop JVM has no microphone, so a press and
// release of the talk button writes an empty voice file and reports how long it was held.
package com.easemob.easeui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class EaseVoiceRecorderView extends TextView {

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    public EaseVoiceRecorderView(Context context) {
        super(context);
        setText("Release to send");
        setVisibility(GONE);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setVisibility(VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                setVisibility(GONE);
                int seconds = (int) ((event.getEventTime() - event.getDownTime()) / 1000);
                // Under a second is too short to send, as on a device.
                if (seconds > 0 && callback != null) {
                    File voiceFile = new File(getContext().getCacheDir(), "voice" + event.getDownTime() + ".amr");
                    try {
                        voiceFile.createNewFile();
                    } catch (IOException e) {
                        return true;
                    }
                    callback.onVoiceRecordComplete(voiceFile.getAbsolutePath(), seconds);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setVisibility(GONE);
                break;
        }
        return true;
    }
}

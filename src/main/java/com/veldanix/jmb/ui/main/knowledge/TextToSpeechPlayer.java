/*
 * Reads text aloud in Chinese through Android TextToSpeech and reports engine state and progress
 * through TtsCallback. speak cuts the text into 500-character segments and queues each one as its
 * own utterance. Every segment but the last gets the id "end@i" and the last gets "end", which is
 * how the listener tracks progress. initEngine must run first, because it creates tts and stop,
 * shutdown, speak and pause use it without a null check. pause estimates how much was spoken from
 * wall-clock time and charMillis, trims text to the rest and flushes the queue, and resume speaks
 * that rest.
 */
package com.veldanix.jmb.ui.main.knowledge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TextToSpeechPlayer implements SpeechController {
    private static final String TAG = "TextToSpeechPlayer";
    /**
     * State codes passed to onStateChanged once the language check in onInit has run.
     */
    public static final int STATE_LANG_UNSUPPORTED = 1000;
    public static final int STATE_LANG_SUPPORTED = 1001;

    private static final String UTTERANCE_END = "end";

    private TextToSpeech tts;

    private Context context;

    /**
     * Stays -1 until onInit reports success.
     */
    private int engineState = -1;

    private String text;

    private List<String> segments;

    /**
     * Filled only by computePauseTimes, which maps clause index i to the estimated milliseconds
     * until the end of that clause.
     */
    private HashMap<Integer, Long> pauseTimes = new HashMap<>();

    private int currentSegment;

    private TtsCallback callback;

    private long startTime = 0;

    private long lastElapsed = 0;

    /**
     * Estimated milliseconds per character at rate 1; onInit divides it by the speech rate.
     */
    private long charMillis = 225;
    private long pauseMillis = 300;


    public void setCallback(TtsCallback callback) {
        this.callback = callback;
    }

    public TextToSpeechPlayer(Context context) {
        this.context = context;
    }


    public void initEngine(final float speechRate) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // 设置使用中文朗读
                    int result = tts.setLanguage(Locale.CHINESE);

                    tts.setPitch(1);
                    //语速
                    tts.setSpeechRate(speechRate);

                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                        engineState = STATE_LANG_SUPPORTED;
                    } else {
                        engineState = STATE_LANG_UNSUPPORTED;
                    }

                    // At rate 1.5 this gives 225 / 1.5 = 150 ms per character; the long cast
                    // truncates any fraction.
                    charMillis = (long) (charMillis / speechRate);

                    // The callback fires only on a successful init, so a failed init leaves
                    // engineState at -1 with no notice.
                    if (callback != null) {
                        callback.onStateChanged(engineState);
                    }
                }
            }
        });

        // The listener is attached right after construction, before onInit runs.
        tts.setOnUtteranceProgressListener(new UtteranceListener());
    }

    private CommonDialog dialog;

    public void showNoEngineDialog() {
        // A non-null dialog means one is already showing, so no second one is opened.
        if (dialog != null) {
            return;
        }

        dialog = new CommonDialog(context, R.style.adult_dialog);
        dialog.setLayoutRes(R.layout.dialog_no_speech_engine_layout);
        TextView messageTV = (TextView) dialog.findViewById(R.id.tv_tip_content);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView submitBtn = (TextView) dialog.findViewById(R.id.tv_relogin);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.google.android.tts&channel=0002160650432d595942&fromcase=60001"));
                context.startActivity(goToMarket);

                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field on dismiss lets a later call show the dialog again.
                TextToSpeechPlayer.this.dialog = null;
            }
        });

        dialog.show();

    }

    //停止朗读
    public void stop() {
        tts.stop();
    }

    //释放资源
    public void shutdown() {
        tts.shutdown();
    }


    private class UtteranceListener extends UtteranceProgressListener {

        //合成开始
        public void onStart(String utteranceId) {
            // The engine calls onStart for each utterance, so onSpeechStart fires once per
            // segment.
            if (callback != null) {
                callback.onSpeechStart();
            }
        }

        public void onDone(String utteranceId) {
            // Only the last segment's id is exactly "end", so finishing it resets the index and
            // reports the end of the whole text.
            if (TextUtils.equals(utteranceId, UTTERANCE_END)) {
                currentSegment = 0;
                if (callback != null) {
                    callback.onSpeechFinished();
                }
            } else {
                // For example, "end@3" splits into ["end", "3"], so currentSegment becomes 3.
                String[] tag = utteranceId.split("@");
                if (tag.length == 2) {
                    currentSegment = Integer.parseInt(tag[1]);
                }
            }
        }

        public void onError(String utteranceId) {
        }
    }

    /**
     * A 1200-character text becomes [0,500), [500,1000) and then [1000,1200), because maxLength
     * shrinks to 200 on the last pass. A one-character text is kept whole, and null or empty text
     * gives an empty list.
     */
    private static List<String> splitText(String text) {
        List<String> texts = new ArrayList<>();
        if (!TextUtils.isEmpty(text) && text.length() > 1) {
            int maxLength = 500;
            for (int i = 0; i < text.length() - 1; ) {
                if (i + maxLength > text.length()) {
                    maxLength = text.length() - i;
                }
                long end = i + maxLength;
                texts.add(text.substring(i, (int) end));
                i = (int) end;
            }
        } else if (!TextUtils.isEmpty(text)) {
            texts.add(text);
        }
        return texts;
    }

    public String getText() {
        return text;
    }

    @Override
    public void speak(String text) {
        this.text = text;
        segments = splitText(text);
        // The clock restarts on every speak, resume included, so pause measures from the latest
        // speak.
        startTime = System.currentTimeMillis();
        // One map is reused for all segments; each put replaces the id before the matching speak
        // call reads it.
        HashMap params = new HashMap();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_END);
        for (int i = 0; i < segments.size(); i++) {
            if (i == segments.size() - 1) {
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_END);
            } else {
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_END + "@" + i);
            }
            // QUEUE_ADD appends, so segments play in order after whatever is already queued.
            tts.speak(segments.get(i), TextToSpeech.QUEUE_ADD, params);
        }
    }

    @Override
    public void pause() {
        long time = System.currentTimeMillis();
        // At 4500 ms elapsed and 225 ms per character, textAtElapsed estimates 20 characters
        // spoken and keeps text from index 19 on.
        lastElapsed = time - startTime;
        text = textAtElapsed(lastElapsed);
        // Speaking an empty string with QUEUE_FLUSH drops every queued segment.
        tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void resume() {
        // If pause left text empty, splitText returns no segments and nothing is queued.
        speak(text);
    }

    @Override
    public void setSpeechRate(float rate) {
        if (tts != null) {
            tts.setSpeechRate(rate);
        }
    }

    @Override
    public void adjustSpeechRate(float rate) {
        if (tts != null) {
            tts.setSpeechRate(rate);
        }
    }

    @Override
    public void release() {
        tts.shutdown();
        tts.stop();
        segments = null;
    }

    private String textAtElapsed(long elapsed) {
        // Returns "" and leaves text untouched when there is no text. Otherwise it returns "" when
        // the elapsed time exceeds the estimate for the whole text or is under one character's
        // time. In every other case it also overwrites the text field with the remainder.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int estimateChars = (int) (elapsed / (charMillis));

        if (elapsed <= (text.length()) * charMillis && estimateChars - 1 >= 0) {
            text = text.substring(estimateChars - 1);
            return text;
        }

        return "";
    }

    private int findSegmentIndex(long elapsed) {
        // Returns i + 1 when elapsed falls between the ends of clauses i and i + 1, -1 past the
        // last clause end, and -2 before the first. It relies on computePauseTimes having filled
        // the map.
        for (int i = 0; i < pauseTimes.size() - 1; i++) {
            if (elapsed <= pauseTimes.get(i + 1) && elapsed >= pauseTimes.get(i)) {
                return i + 1;
            }
        }

        if (elapsed > pauseTimes.get(pauseTimes.size() - 1)) {
            return -1;
        }

        return -2;
    }

    private void computePauseTimes() {
        // Splits on the full-width comma. With "ab，cde", 225 ms per character and 300 ms pauses,
        // clause 0 ends at 2*225+300 = 750 and clause 1 at 5*225+600 = 1725. Fewer than two
        // clauses leave the map unchanged.
        String[] split = text.split("，");
        if (split.length <= 1) {
            return;
        }
        for (int i = 0; i < split.length; i++) {
            long duration = 0;
            for (int j = 0; j <= i; j++) {
                duration += split[j].length() * charMillis;
            }
            duration += (i + 1) * pauseMillis;
            pauseTimes.put(i, duration);
        }
    }

    public interface TtsCallback {
        void onStateChanged(int state);

        void onSpeechStart();

        void onSpeechStopped();

        void onSpeechFinished();

        void onSpeechError();
    }
}

/*
 * Installs one input filter on every constructor path. The filter removes emoji-like characters
 * from each insertion and shows a toast when anything was removed.
 */
package com.veldanix.jmb.ui.inquiry.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 不允许输入表情符号的输入框.
 */
public class ContainsEmojiEditText extends AppCompatEditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Scans only the inserted range source[start, end) and keeps the characters that
                // pass the check.
                StringBuilder kept = new StringBuilder();
                boolean removed = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isEmojiCharacter(c)) {
                        removed = true;
                    } else {
                        kept.append(c);
                    }
                }
                if (!removed) {
                    // Returning null tells the EditText to accept the insertion unchanged, so
                    // plain input is never copied.
                    return null;
                }
                Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
                // The returned text replaces the insertion. Typing "a" followed by a
                // surrogate-pair emoji inserts three chars; this returns "a" and shows the toast.
                // Spans in the source are not kept in the returned text.
                return kept.toString();
            }
        }});
    }

    /**
     * Surrogate halves and the symbol blocks count as emoji.
     */
    private static boolean isEmojiCharacter(char c) {
        // The test looks at one char at a time, so any character stored as a surrogate pair is
        // removed. The other ranges cover the symbol blocks and U+FE0F and U+200D.
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0xFE0F || c == 0x200D;
    }
}

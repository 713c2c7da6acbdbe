/*
 * Stand-in for the AndroidX data binding runtime (androidx.databinding), which cannot be had here.
 * It runs the generated binding classes the app carries (jmb/databinding): DataBindingUtil inflates
 * a layout and builds LAYOUT_NAME -> <app package>.databinding.<LayoutName>BindingImpl, mapBindings
 * finds views by the compiler's tags ("layout/NAME_0", "binding_N") and by the given ids, and
 * requested rebinds run on the main looper (or at once through executePendingBindings).
 * Only the members the app calls exist.
 */
package androidx.databinding.adapters;

import android.widget.TextView;

public class TextViewBindingAdapter {
    /**
     * Sets the text only when it differs, so the cursor of an edited field is kept.
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        // Spans are ignored here: equal characters with new spans keep the old text, unlike the
        // library.
        if (text != null && text.toString().contentEquals(old)) {
            return;
        }
        view.setText(text);
    }
}

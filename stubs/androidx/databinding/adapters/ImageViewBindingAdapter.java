/*
 * Stand-in for the AndroidX data binding runtime (androidx.databinding), which cannot be had here.
 * It runs the generated binding classes the app carries (jmb/databinding): DataBindingUtil inflates
 * a layout and builds LAYOUT_NAME -> <app package>.databinding.<LayoutName>BindingImpl, mapBindings
 * finds views by the compiler's tags ("layout/NAME_0", "binding_N") and by the given ids, and
 * requested rebinds run on the main looper (or at once through executePendingBindings).
 * Only the members the app calls exist.
 */
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewBindingAdapter {
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}

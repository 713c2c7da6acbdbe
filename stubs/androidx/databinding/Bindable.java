/*
 * Stand-in for the AndroidX data binding runtime (androidx.databinding), which cannot be had here.
 * It runs the generated binding classes the app carries (jmb/databinding): DataBindingUtil inflates
 * a layout and builds LAYOUT_NAME -> <app package>.databinding.<LayoutName>BindingImpl, mapBindings
 * finds views by the compiler's tags ("layout/NAME_0", "binding_N") and by the given ids, and
 * requested rebinds run on the main looper (or at once through executePendingBindings).
 * Only the members the app calls exist.
 */
package androidx.databinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Bindable {
    String[] value() default {};
}

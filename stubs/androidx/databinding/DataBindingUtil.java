/*
 * Stand-in for the AndroidX data binding runtime (androidx.databinding), which cannot be had here.
 * It runs the generated binding classes the app carries (jmb/databinding): DataBindingUtil inflates
 * a layout and builds LAYOUT_NAME -> <app package>.databinding.<LayoutName>BindingImpl, mapBindings
 * finds views by the compiler's tags ("layout/NAME_0", "binding_N") and by the given ids, and
 * requested rebinds run on the main looper (or at once through executePendingBindings).
 * Only the members the app calls exist.
 */
package androidx.databinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

public class DataBindingUtil {

    /**
     * Nothing here ever sets this, so the default component is always null; the library lets it be
     * set through setDefaultComponent.
     */
    private static DataBindingComponent defaultComponent = null;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, defaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent,
                                                        DataBindingComponent component) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            view = parent.getChildAt(startChildren);
        }
        return bind(component, view, layoutId);
    }

    public static <T extends ViewDataBinding> T bind(View root) {
        return bind(defaultComponent, root, 0);
    }

    /**
     * Builds the generated binding for the layout: for layout "fragment_foo" that is
     * {@code <package>.databinding.FragmentFooBindingImpl} (or FragmentFooBinding when there is
     * no Impl), given a (DataBindingComponent, View) constructor.
     */
    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        // Unlike the library, which resolves the class through its generated mapper and returns a
        // binding already made for the root, this builds a new binding by class name on every
        // call: tag "layout/activity_main_0" gives activity_main, then ActivityMainBindingImpl.
        Context context = root.getContext();
        String layoutName = null;
        if (layoutId != 0) {
            layoutName = context.getResources().getResourceEntryName(layoutId);
        } else if (root.getTag() instanceof String && ((String) root.getTag()).startsWith("layout/")) {
            String tag = ((String) root.getTag()).substring("layout/".length());
            int us = tag.lastIndexOf('_');
            layoutName = us > 0 ? tag.substring(0, us) : tag;
        }
        if (layoutName == null) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        StringBuilder cls = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (part.length() > 0) {
                cls.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        String base = context.getApplicationContext() != null
                ? context.getApplicationContext().getPackageName() : context.getPackageName();
        String[] candidates = {
                base + ".databinding." + cls + "BindingImpl",
                base + ".databinding." + cls + "Binding"
        };
        for (String name : candidates) {
            try {
                Class<?> c = Class.forName(name, true, DataBindingUtil.class.getClassLoader());
                Constructor<?> ctor = c.getConstructor(DataBindingComponent.class, View.class);
                return (T) ctor.newInstance(component, root);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // try the next name
            } catch (Exception e) {
                throw new RuntimeException("Cannot create binding " + name, e);
            }
        }
        throw new IllegalArgumentException("No binding class for layout " + layoutName);
    }
}

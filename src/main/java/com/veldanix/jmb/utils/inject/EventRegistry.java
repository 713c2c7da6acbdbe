/*
 * Reads TrackEvent annotations on an Activity or Fragment class and turns them into
 * AnalyticsTracker calls. Nothing happens unless the class itself carries TrackEvent. Each
 * annotated View field is then hooked under its own event name. For an Activity, annotated methods
 * either send their event at once or name the views of a given tree. Only members declared by the
 * object's own class are read, not inherited ones.
 */
package com.veldanix.jmb.utils.inject;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 事件管理
 */

public class EventRegistry {

    /**
     * Hooks the annotated views of an Activity or Fragment and, for an Activity, sends one event
     * per annotated method.
     */
    public static void register(Object object) {
        injectFields(object);
        if (object instanceof Activity) {
            injectMethods((Activity) object);
        }
    }

    /**
     * Hooks the annotated views of an Activity or Fragment.
     */
    public static void bind(Object object) {
        injectFields(object);
    }

    //注解View
    public static void injectFields(final Object object) {
        // Any object other than an Activity or Fragment leaves clazz null and returns without
        // doing anything.
        Activity activity = null;
        Class clazz = null;
        if (object instanceof Activity) {
            activity = (Activity) object;
            clazz = activity.getClass();
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            clazz = fragment.getClass();
            // getActivity is null for a fragment that is not attached, and that null then reaches
            // every event sent from these views.
            activity = fragment.getActivity();
        }

        // Annotation判断
        if (clazz == null || !clazz.isAnnotationPresent(TrackEvent.class)) {
            return;
        }

        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // View需要注解
            if (field.isAnnotationPresent(TrackEvent.class)) {
                String eventName = field.getAnnotation(TrackEvent.class).eventName();
                try {
                    field.setAccessible(true);
                    // The field is read when this runs, so it must already hold its view; a
                    // listener set on the view afterwards is not wrapped.
                    final View view = (View)field.get(object);
                    AnalyticsTracker.getInstance().hookViewListenerWithName(activity, view, eventName);
                } catch (IllegalAccessException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * 注解方法
     */
    public static void injectMethodsWithView(Activity activity, View rootView) {
        Class clazz = activity.getClass();
        if (!clazz.isAnnotationPresent(TrackEvent.class)) {
            return;
        }
        Method[] methods = clazz.getDeclaredMethods();
        // Each annotated method walks the same tree, but views tagged by an earlier method are
        // skipped, so a view keeps the name of whichever method getDeclaredMethods lists first.
        for (Method method : methods) {
            try {
                if (method.isAnnotationPresent(TrackEvent.class)) {
                    String eventName = method.getAnnotation(TrackEvent.class).eventName();
                    AnalyticsTracker.getInstance().bindViewTree(activity, rootView, eventName);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public static void injectMethods(Activity activity) {
        Class clazz = activity.getClass();
        if (!clazz.isAnnotationPresent(TrackEvent.class)) {
            return;
        }
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            try {
                if (method.isAnnotationPresent(TrackEvent.class)) {
                    String eventName = method.getAnnotation(TrackEvent.class).eventName();
                    // The annotated methods are never invoked; only their names are used, and each
                    // sends one event straight away.
                    AnalyticsTracker.getInstance().trackEvent(activity, eventName);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}

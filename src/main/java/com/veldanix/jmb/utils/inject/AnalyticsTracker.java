/*
 * Wraps the click listeners of Android views in dynamic proxies that run the original listener and
 * then send an analytics event through AnalyticsLogic. For list views it swaps AdapterView's
 * private item-click field by reflection; for other views it swaps the click listener held in
 * View's listener info. It then tags the view with tag_proxy so later passes skip it. bindViewTree
 * hooks every node of a visible subtree. Only views that already have a listener are wrapped, so
 * listeners must be set before hooking.
 */
package com.veldanix.jmb.utils.inject;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.logic.analytics.logic.AnalyticsLogic;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AnalyticsTracker {

    private final static String TAG = "d";
    private final static String PROXY_TAG = "proxy";
    private AnalyticsLogic analyticsLogic = new AnalyticsLogic();
    /**
     * Handler's no-argument constructor binds to the current thread's Looper, so the first
     * getInstance call must come from a thread that has one, such as the main thread.
     */
    private AnalyticsTracker.WeakHandler weakHandler = new AnalyticsTracker.WeakHandler(this);

    private AnalyticsTracker() {
    }

    /**
     * 这里使用一个内部类来维持单例
     */
    private static final class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and the JVM's
         * class-initialisation lock makes that single creation thread-safe.
         */
        private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    }

    public static AnalyticsTracker getInstance() {
        return AnalyticsTracker.InstanceHolder.INSTANCE;
    }

    public void bindViews(Activity rootActivity, View rootView) {
        bindViewTree(rootActivity, rootView, null);
    }

    /**
     * 遍历控件
     */
    public void bindViewTree(Activity rootActivity, View rootView, String eventName) {
        // A hidden or gone view is skipped together with all its children, so views that become
        // visible later need another pass.
        if (rootView == null || rootView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (rootView instanceof ViewGroup) {
            // The container itself is hooked before its children, so a ViewGroup's own click
            // listener is wrapped too.
            hookViewListenerWithName(rootActivity, rootView, eventName);
            ViewGroup viewGroup = (ViewGroup) rootView;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                bindViewTree(rootActivity, viewGroup.getChildAt(i), eventName);
            }
        } else {
            hookViewListenerWithName(rootActivity, rootView, eventName);
        }
    }

    /**
     * 置入监听器
     */
    public void hookViewListener(Activity rootActivity, View view) {
        hookViewListenerWithName(rootActivity, view, null);
    }

    /**
     * 置入带有名称的监听器
     */
    public void hookViewListenerWithName(Activity rootActivity, View view, String proxy) {
        // Tagged views are skipped until unhook clears the tag.
        if (isHooked(view)) {
            return;
        }
        try {
            if (view instanceof AbsListView) {
                Class adapterViewClass = Class.forName("android.widget.AdapterView");
                // The field is declared on AdapterView, not on the list subclass, so it is looked
                // up on that class.
                Field onItemClickListener = adapterViewClass.getDeclaredField("mOnItemClickListener");
                onItemClickListener.setAccessible(true);
                AdapterView.OnItemClickListener itemClickListener = (AdapterView.OnItemClickListener) onItemClickListener.get(view);
                if (itemClickListener != null) {
                    // An existing proxy from this class is kept rather than wrapped again, so one
                    // click is not counted twice and the first event name is kept.
                    Object proxyItemClickListener = isClickProxy(itemClickListener) ? itemClickListener : createClickProxy(rootActivity, itemClickListener, proxy);
                    onItemClickListener.set(view, proxyItemClickListener);
                    // The tag is set only when a listener was found, so a view without one stays
                    // untagged and a later call can still wrap it.
                    view.setTag(R.id.tag_proxy, PROXY_TAG);
                }
            } else {
                Class viewClass = Class.forName("android.view.View");
                Method getListenerInfo = viewClass.getDeclaredMethod("getListenerInfo");
                getListenerInfo.setAccessible(true);
                Object listenerInfo = getListenerInfo.invoke(view);
                if (listenerInfo != null) {
                    Class listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
                    Field mOnClickListener = listenerInfoClass.getDeclaredField("mOnClickListener");
                    mOnClickListener.setAccessible(true);
                    View.OnClickListener onClickListener = (View.OnClickListener) mOnClickListener.get(listenerInfo);
                    if (onClickListener != null) {
                        Object clickProxy = isClickProxy(onClickListener) ? onClickListener : createClickProxy(rootActivity, onClickListener, proxy);
                        mOnClickListener.set(listenerInfo, clickProxy);
                        view.setTag(R.id.tag_proxy, PROXY_TAG);
                    }

                }
            }
        } catch (Exception e) {
            // Any reflection failure leaves the view unchanged and untagged.
            e.printStackTrace();
        }
    }

    /**
     * Matches proxies whose handler is the anonymous class in createClickProxy, the only handler
     * whose enclosing class is AnalyticsTracker.
     */
    private boolean isClickProxy(Object l) {
        return Proxy.isProxyClass(l.getClass())
                && Proxy.getInvocationHandler(l).getClass().getEnclosingClass() == AnalyticsTracker.class;
    }

    public boolean isHooked(View v) {
        if (v == null) {
            return false;
        }
        Object tag = v.getTag(R.id.tag_proxy);
        // A missing tag leaves an empty string, which never equals PROXY_TAG.
        String proxyTag = "";

        if (tag != null) {
            proxyTag = tag.toString();
        }
        return v != null && TextUtils.equals(proxyTag, PROXY_TAG);
    }


    /**
     * 置入代理
     */
    public Object createClickProxy(Activity rootActivity, Object l, String proxy) {
        final Object clickListener = l;
        final String eventName = proxy;
        // The proxy implements both listener interfaces, so one factory serves both the click
        // field and the item-click field.
        return Proxy.newProxyInstance(clickListener.getClass().getClassLoader(), new Class[]{View.OnClickListener.class, AdapterView.OnItemClickListener.class}, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // The original listener runs first and its return value is passed back unchanged.
                Object invoke = method.invoke(clickListener, args);
                if (args != null && args.length > 0) {
                    // Only the first View argument with a positive id is used. For
                    // onItemClick(listView, row, 3, 3L), the list view comes first, so if it has
                    // an id it is logged and the loop stops before reaching the row.
                    for (Object arg : args) {
                        if (arg instanceof View) {
                            try {
                                if (((View) arg).getId() > 0) {
                                    ((View) arg).getTag(R.id.tag_proxy);
                                    Logger.d(TAG, "点击了 View == " + ((View) arg).getContext().getResources().getResourceEntryName(((View) arg).getId()));
                                    Logger.d(TAG, "点击了 模块值 == " + eventName);
                                    // eventName is null when the view was hooked through bindViews
                                    // or hookViewListener.
                                    trackEvent(rootActivity, eventName);
                                    ((View) arg).setTag(R.id.tag_proxy, PROXY_TAG);
                                    break;
                                }
                            } catch (Exception e) {
                                // A failure here, such as an id with no resource entry, happens
                                // before trackEvent, so no event is sent and the loop tries the
                                // next argument.
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return invoke;
            }
        });
    }

    /**
     * Clears tags only; the proxies stay in place, and a later hook reuses them rather than
     * wrapping them again.
     */
    public void unhook(View v) {
        // Unlike bindViewTree, this ignores visibility and clears tags on hidden children too.
        if (v instanceof ViewGroup) {
            v.setTag(R.id.tag_proxy, null);
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                unhook(((ViewGroup) v).getChildAt(i));
            }
        } else {
            v.setTag(R.id.tag_proxy, null);
        }
    }

    /**
     * Sends an event by hand, for actions that do not go through a hooked listener.
     */
    public void onEvent(Activity rootActivity, String eventName) {
        trackEvent(rootActivity, eventName);
    }

    public void trackEvent(Activity rootActivity, String eventName) {
        if (analyticsLogic != null && weakHandler != null) {
            // The handler is set only once, when AnalyticsLogic has none yet; after that, whatever
            // handler it holds is kept.
            if (analyticsLogic.getHandler() == null) {
                analyticsLogic.setHandler(weakHandler);
            }
            analyticsLogic.sendAnalytics(eventName);
        }
    }

    private static class WeakHandler extends Handler {
        private WeakReference<AnalyticsTracker> ownerRef;

        private WeakHandler(AnalyticsTracker tracker) {
            super();
            this.ownerRef = new WeakReference<>(tracker);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.ownerRef != null) {
                AnalyticsTracker analyticsTracker = (AnalyticsTracker) this.ownerRef.get();
                // Every message goes to onMessage, whose body is empty, so replies from
                // AnalyticsLogic are received and dropped.
                analyticsTracker.onMessage(msg);
            }
        }
    }

    private void onMessage(Message msg) {
    }
}

/*
 * Popup window anchored to a view, configured through PopupBuilder, which copies its settings into
 * the window in build. showAnchoredWithOffset turns the position codes into drop-down offsets,
 * dims the activity window to windowAlpha, and can run a grow-in scale animation. Every dismiss
 * call restores the window alpha to 1, and dismissAnimated plays a shrink animation before
 * dismissing.
 */
package com.veldanix.jmb.ui.growthrecord.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

/**
 * 依附于锚点视图显示的弹出窗口，由 PopupBuilder 构建。
 * 竖直位置：0 居中、1 上方、2 下方、3 顶部对齐、4 底部对齐；
 * 水平位置：0 居中、1 左侧、2 右侧、3 左对齐、4 右对齐。
 */
public class SmartPopupWindow extends PopupWindow {

    private final Activity activity;
    /**
     * Alpha applied to the host activity's window while the popup is shown; 1 leaves the window
     * undimmed.
     */
    private float windowAlpha = 1f;
    private boolean scaleAnimation;
    private long scaleDuration;

    private SmartPopupWindow(Activity activity, View contentView, int width, int height) {
        super(contentView, width, height);
        this.activity = activity;
    }

    /**
     * 相对锚点显示，xOffset/yOffset 为在计算位置上的额外偏移
     */
    public void showAnchoredWithOffset(View anchor, int verticalPosition, int horizontalPosition, int xOffset, int yOffset) {
        View content = getContentView();
        // Uses the window's width and height when set explicitly. WRAP_CONTENT and MATCH_PARENT
        // are negative, so in those cases the content is measured unconstrained instead.
        int width = getWidth() > 0 ? getWidth() : measure(content)[0];
        int height = getHeight() > 0 ? getHeight() : measure(content)[1];
        int x;
        // Offsets are relative to the anchor's bottom-left corner, the origin of showAsDropDown.
        // For example, with anchor width 200 and popup width 120, centered gives 40, right-aligned
        // gives 80, and right side gives 200.
        switch (horizontalPosition) {
            case 1:
                x = -width;
                break;
            case 2:
                x = anchor.getWidth();
                break;
            case 3:
                x = 0;
                break;
            case 4:
                x = anchor.getWidth() - width;
                break;
            default:
                x = (anchor.getWidth() - width) / 2;
                break;
        }
        int y;
        // Because y=0 lies just below the anchor, positions above it subtract the anchor height.
        // With anchor 50 and popup 100: above gives -150, top-aligned -50, bottom-aligned -100,
        // and centered -75.
        switch (verticalPosition) {
            case 1:
                y = -anchor.getHeight() - height;
                break;
            case 2:
                y = 0;
                break;
            case 3:
                y = -anchor.getHeight();
                break;
            case 4:
                y = -height;
                break;
            default:
                y = -(anchor.getHeight() + height) / 2;
                break;
        }
        // Dimming is applied before showing; dismiss restores full opacity.
        applyWindowAlpha(windowAlpha);
        showAsDropDown(anchor, x + xOffset, y + yOffset);
        if (scaleAnimation) {
            // Grows from zero about the popup's vertical middle. The pivot is the right edge for
            // popups on the left of the anchor and the left edge otherwise, so the popup grows out
            // from the anchor's side.
            ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                    horizontalPosition == 1 ? width : 0, height / 2f);
            animation.setDuration(scaleDuration);
            content.startAnimation(animation);
        }
    }

    /**
     * 带缩放动画关闭
     */
    public void dismissAnimated() {
        View content = getContentView();
        // Without scale animation or content view, the popup closes at once.
        if (!scaleAnimation || content == null) {
            dismiss();
            return;
        }
        // Shrinks toward the content's right edge at mid-height.
        ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f, content.getWidth(), content.getHeight() / 2f);
        animation.setDuration(scaleDuration);
        content.startAnimation(animation);
        // Dismiss is delayed by the animation length so the shrink plays fully first.
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, scaleDuration);
    }

    @Override
    public void dismiss() {
        // Each dismiss call restores full opacity of the activity window before the popup closes.
        applyWindowAlpha(1f);
        super.dismiss();
    }

    private void applyWindowAlpha(float alpha) {
        // Does nothing when there is no activity or window.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private static int[] measure(View view) {
        // Unspecified specs let the content report its natural size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    public static class PopupBuilder {
        private final Activity activity;
        private final View contentView;
        private float windowAlpha = 1f;
        /**
         * -1 means no animation style was chosen.
         */
        private int animationStyle = -1;
        private boolean scaleAnimation;
        private long scaleDuration;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean focusable = true;

        private PopupBuilder(Activity activity, View contentView) {
            this.activity = activity;
            this.contentView = contentView;
        }

        public static PopupBuilder create(Activity activity, View contentView) {
            return new PopupBuilder(activity, contentView);
        }

        /**
         * 弹出时背景窗口的透明度
         */
        public PopupBuilder setWindowAlpha(float alpha) {
            this.windowAlpha = alpha;
            return this;
        }

        public PopupBuilder setAnimationStyle2(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public PopupBuilder setScaleAnimation(boolean enabled, long duration) {
            this.scaleAnimation = enabled;
            this.scaleDuration = duration;
            return this;
        }

        public PopupBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupBuilder setFocusable2(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public SmartPopupWindow build() {
            SmartPopupWindow window = new SmartPopupWindow(activity, contentView, width, height);
            window.windowAlpha = windowAlpha;
            window.scaleAnimation = scaleAnimation;
            window.scaleDuration = scaleDuration;
            window.setFocusable(focusable);
            // Touches outside the popup are delivered to it, which lets the window close on an
            // outside tap.
            window.setOutsideTouchable(true);
            // A custom style is applied only when the scale animation is off, so the two
            // animations never run together.
            if (animationStyle != -1 && !scaleAnimation) {
                window.setAnimationStyle(animationStyle);
            }
            return window;
        }
    }
}

/*
 * Turns an EditText into one with a clear button: a right-side icon appears only while the field
 * has focus and text, and lifting a touch over that icon empties the field. onTextChanged and
 * onFocusChanged both recompute the icon through setClearIconVisible, while onTouchEvent finds the
 * icon by its bounds to detect the tap. An optional TextActionListener hears every text change and
 * every clear. Losing focus also hides the soft keyboard, and shake plays a short horizontal
 * wobble.
 */
package com.veldanix.jmb.ui.mine.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.veldanix.jmb.R;

public class ClearableEditText extends AppCompatEditText {
    private TextActionListener listener;
    private Drawable clearIcon;
    /**
     * Kept only to look up the input method service when focus is lost.
     */
    private Context context;

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The icon is loaded once; when it is attached through
        // setCompoundDrawablesWithIntrinsicBounds it gets intrinsic bounds, which onTouchEvent
        // uses as the tap width.
        clearIcon = getResources().getDrawable(R.drawable.icon_clear);
    }

    // 当输入内容改变时,更新清除图标的可见性
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setClearIconVisible(hasFocus() && text.length() > 0);
        if (listener != null) {
            listener.onTextChanged2(text);
        }
    }

    // 当获取/失去焦点时,更新清除图标的可见性
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Uses length() because the focus callback gets no text; unfocusing always hides the icon.
        setClearIconVisible(focused && length() > 0);
        if (!focused) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * Indices into getCompoundDrawables(), which returns left, top, right, bottom in that order.
     */
    private static final int DRAWABLE_LEFT = 0;
    private static final int DRAWABLE_TOP = 1;
    private static final int DRAWABLE_RIGHT = 2;
    private static final int DRAWABLE_BOTTOM = 3;

    // 当用户点击清除图标时,清空输入内容
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
            // The hit zone is the icon's width just inside the right padding; for example, width
            // 600, padding 20 and icon width 48 accept x from 532 to 580. While the icon is hidden
            // the right drawable is null, so taps do not clear.
            if (drawableRight != null && event.getX() <= (getWidth() - getPaddingRight()) && event.getX() >= (getWidth() - getPaddingRight() - drawableRight.getBounds().width())) {
                // This goes through onTextChanged, so the icon hides and onTextChanged2 receives
                // empty text before onClear runs.
                setText("");
                if (listener != null) {
                    listener.onClear(this);
                }
            }
        }
        // The event still reaches the base class, so cursor placement and focus work for the same
        // touch.
        return super.onTouchEvent(event);
    }

    // 显示或隐藏清除图标
    private void setClearIconVisible(boolean visible) {
        // Only the right slot changes; left, top and bottom drawables are passed back unchanged.
        setCompoundDrawablesWithIntrinsicBounds(
                getCompoundDrawables()[DRAWABLE_LEFT],
                getCompoundDrawables()[DRAWABLE_TOP],
                visible ? clearIcon : null,
                getCompoundDrawables()[DRAWABLE_BOTTOM]
        );
    }
    // 创建晃动动画
    public void shake() {
        Animation shakeAnimation = createShakeAnimation(5);
        startAnimation(shakeAnimation);
    }

    // 创建晃动动画
    public static Animation createShakeAnimation(int cycles) {
        // CycleInterpolator yields sin(2π·cycles·t) in −1 to 1, so x swings between −10 and +10
        // px; with 5 cycles over 1000 ms each swing takes 200 ms, ending back at 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(cycles));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void setOnTextActionListener(TextActionListener listener) {
        this.listener = listener;
    }

    public interface TextActionListener {
        void onClear(View view);

        void onTextChanged2(CharSequence s);
    }
}

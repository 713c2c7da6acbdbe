/*
 * Concrete binding for the chat input layout: it collects the views once at construction, then
 * turns the mode value into view state whenever a rebind runs. Writes go through setMode or
 * setVariable, which set a dirty bit under the object's lock and request a rebind. executeBindings
 * later takes and clears those bits. When mode or the invalidate-all bit is dirty, it sets the
 * message input and hint visibility, the voice icon and the hint text.
 */
package com.veldanix.jmb.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldanix.jmb.R;

public class FragmentZnqaLayoutBindingImpl extends FragmentZnqaLayoutBinding  {

    /**
     * No included layouts, so mapBindings has no nested bindings to build.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views without binding expressions are found by id and placed in slots 4 to 7; slots 0 to
        // 3 hold the root and the tagged views that carry expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chat_list, 4);
        sViewsWithIds.put(R.id.bottom_bar, 5);
        sViewsWithIds.put(R.id.reply_bar, 6);
        sViewsWithIds.put(R.id.emotion_send, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentZnqaLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and fills an array of 8 slots, matching the slot indices
        // the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentZnqaLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (android.widget.Button) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // mapBindings located these views through their layout tags; clearing the tags leaves them
        // free for other use.
        this.messageInput.setTag(null);
        this.voiceIcon.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.hintText.setTag(null);
        // Stores this binding on the root so a later bind call on the same view can find it.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings writes all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit; executeBindings treats it like a mode change
                // through its 0x3 mask.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change has been recorded that executeBindings has not yet
            // consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the mode variable, the same id setMode passes to notifyPropertyChanged; the cast
        // unboxes, so a null or non-Integer value throws.
        if (1 == variableId) {
            setMode((int) variable);
        }
        else {
            // Any other id returns false and leaves state unchanged.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMode(int Mode) {
        // The field is written before the dirty bit, so a rebind triggered by this call reads the
        // new value.
        this.mMode = Mode;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property 1, then schedules the rebind that applies the value.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared together under the lock, so a setMode arriving during the
        // rebind sets a fresh bit and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int mode = mMode;
        java.lang.String javaLangStringMTouchSpeakMDisUpCancel = null;
        int androidxDatabindingViewDataBindingSafeUnboxModeVIEWVISIBLEViewVISIBLEViewGONE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxModeMODETEXTViewVISIBLEViewGONE = 0;
        android.graphics.drawable.Drawable androidxDatabindingViewDataBindingSafeUnboxModeMODEVOICEAndroidxAppCompatContentResResAppCompatResourcesGetDrawableVoiceIconGetContextR0DrawableIconKeyboardAndroidxAppCompatContentResResAppCompatResourcesGetDrawableVoiceIconGetContextR0DrawableIconChatVoice = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxModeMODEVOICE = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxModeMODETEXT = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxModeInt2 = false;

        // Values are computed only when bit 0x1 or 0x2 is set; otherwise the views keep what they
        // had.
        if ((dirtyFlags & 0x3L) != 0) {



                // read androidx.databinding.ViewDataBinding.safeUnbox(mode) == 3
                androidxDatabindingViewDataBindingSafeUnboxModeMODEVOICE = androidx.databinding.ViewDataBinding.safeUnbox(mode) == 3;
                // read androidx.databinding.ViewDataBinding.safeUnbox(mode) != 2
                androidxDatabindingViewDataBindingSafeUnboxModeMODETEXT = androidx.databinding.ViewDataBinding.safeUnbox(mode) != 2;
                // read androidx.databinding.ViewDataBinding.safeUnbox(mode) == 2
                androidxDatabindingViewDataBindingSafeUnboxModeInt2 = androidx.databinding.ViewDataBinding.safeUnbox(mode) == 2;
            // The extra bits record which side of each condition was taken; they live only in this
            // local copy.
            if((dirtyFlags & 0x3L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxModeMODEVOICE) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxModeMODETEXT) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxModeInt2) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(mode) != 2 ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxModeMODETEXTViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxModeMODETEXT) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(mode) == 2 ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxModeVIEWVISIBLEViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxModeInt2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));


                // read androidx.databinding.ViewDataBinding.safeUnbox(mode) == 3 ? @drawable/icon_keyboard : @drawable/icon_chat_voice
                androidxDatabindingViewDataBindingSafeUnboxModeMODEVOICEAndroidxAppCompatContentResResAppCompatResourcesGetDrawableVoiceIconGetContextR0DrawableIconKeyboardAndroidxAppCompatContentResResAppCompatResourcesGetDrawableVoiceIconGetContextR0DrawableIconChatVoice = ((androidxDatabindingViewDataBindingSafeUnboxModeMODEVOICE) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(voiceIcon.getContext(), R.drawable.icon_keyboard)) : (androidx.appcompat.content.res.AppCompatResources.getDrawable(voiceIcon.getContext(), R.drawable.icon_chat_voice)));
                // read androidx.databinding.ViewDataBinding.safeUnbox(mode) == 3 ? @string/touch_speak : @string/up_cancel
                javaLangStringMTouchSpeakMDisUpCancel = ((androidxDatabindingViewDataBindingSafeUnboxModeMODEVOICE) ? (hintText.getResources().getString(R.string.touch_speak)) : (hintText.getResources().getString(R.string.up_cancel)));
        }
        // Example: mode 3 hides the message input, shows the hint reading touch_speak and sets the
        // keyboard icon. Mode 2 shows the input, hides the hint, uses the chat voice icon and
        // still sets up_cancel as hint text. Mode 0 hides the input and shows up_cancel with the
        // chat voice icon.
        if ((dirtyFlags & 0x3L) != 0) {

            this.messageInput.setVisibility(androidxDatabindingViewDataBindingSafeUnboxModeVIEWVISIBLEViewVISIBLEViewGONE);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.voiceIcon, androidxDatabindingViewDataBindingSafeUnboxModeMODEVOICEAndroidxAppCompatContentResResAppCompatResourcesGetDrawableVoiceIconGetContextR0DrawableIconKeyboardAndroidxAppCompatContentResResAppCompatResourcesGetDrawableVoiceIconGetContextR0DrawableIconChatVoice);
            this.hintText.setVisibility(androidxDatabindingViewDataBindingSafeUnboxModeMODETEXTViewVISIBLEViewGONE);
            // The hint text is set whatever the visibility, so switching back to a visible mode
            // shows a current string.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hintText, javaLangStringMTouchSpeakMDisUpCancel);
        }
    }
    // dirty flag: 0x1L mode changed, 0x2L invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

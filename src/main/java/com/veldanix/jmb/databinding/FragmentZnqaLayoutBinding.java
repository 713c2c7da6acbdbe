/*
 * Holds typed references to the views of the fragment_znqa_layout layout plus a bindable mode
 * value, and offers the static inflate and bind entry points that produce them. Inflation and
 * binding go through ViewDataBinding, which creates the concrete subclass holding the binding
 * logic. setMode is left to that subclass, so writing mode there is what refreshes the views,
 * while getMode only reads the stored field.
 */
package com.veldanix.jmb.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentZnqaLayoutBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final RecyclerView chatList;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final Button emotionSend;

  @NonNull
  public final ImageView voiceIcon;

  @NonNull
  public final LinearLayout replyBar;

  @NonNull
  public final TextView hintText;

  /**
   * Current input mode, read by the subclass when it rebinds; it changes only through setMode, so
   * observers and rebinding stay in step.
   */
  @Bindable
  protected int mMode;

  /**
   * Receives views the subclass has already located in the inflated hierarchy; the local field
   * count is passed straight on to ViewDataBinding.
   */
  protected FragmentZnqaLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout bottomBar, RecyclerView chatList, EditText messageInput, Button emotionSend,
      ImageView voiceIcon, LinearLayout replyBar, TextView hintText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomBar = bottomBar;
    this.chatList = chatList;
    this.messageInput = messageInput;
    this.emotionSend = emotionSend;
    this.voiceIcon = voiceIcon;
    this.replyBar = replyBar;
    this.hintText = hintText;
  }

  public abstract void setMode(int mode);

  public int getMode() {
    return mMode;
  }

  @NonNull
  public static FragmentZnqaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentZnqaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching only when attachToRoot is true, and
    // returns the binding built for it.
    return ViewDataBinding.<FragmentZnqaLayoutBinding>inflateInternal(inflater, com.veldanix.jmb.R.layout.fragment_znqa_layout, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentZnqaLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentZnqaLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and no attach, so layout parameters from a parent are not applied and the
    // caller must add the root view itself.
    return ViewDataBinding.<FragmentZnqaLayoutBinding>inflateInternal(inflater, com.veldanix.jmb.R.layout.fragment_znqa_layout, null, false, component);
  }

  public static FragmentZnqaLayoutBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentZnqaLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated view of this layout; the cast holds because the layout id selects
    // this binding's concrete class.
    return (FragmentZnqaLayoutBinding)bind(component, view, com.veldanix.jmb.R.layout.fragment_znqa_layout);
  }
}

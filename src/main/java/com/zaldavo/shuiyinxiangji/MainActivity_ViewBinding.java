/*
 * Connects MainActivity's annotated fields and click handler to views found by ID, and undoes that
 * connection. The constructor looks up each required view under a root view, assigns the typed
 * fields, and attaches a debounced click listener that calls btnClick. unbind nulls those fields,
 * detaches the listener, and refuses a second call.
 */
package com.zaldavo.shuiyinxiangji;

import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View buttonCaptureView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The root defaults to the window's decor view, so IDs are resolved across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the ID is missing or the view has a different type; the
    // quoted name is used in that error message.
    target.textureView = Utils.findRequiredViewAsType(source, R.id.id_tu_cameradisplay, "field 'textureView'", TextureView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.id_tv_time, "field 'mTvTime'", TextView.class);
    target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.id_tv_location, "field 'mTvLocation'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_capture, "method 'btnClick'");
    buttonCaptureView = view;
    // The debouncing listener drops clicks that arrive too soon after one already being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target first makes any later call fail here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textureView = null;
    target.mTvTime = null;
    target.mTvLocation = null;

    buttonCaptureView.setOnClickListener(null);
    buttonCaptureView = null;
  }
}

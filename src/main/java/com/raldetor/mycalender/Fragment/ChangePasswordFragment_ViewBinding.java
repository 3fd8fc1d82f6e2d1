/*
 * Connects the five view fields of ChangePasswordFragment to the inflated layout, and sends clicks
 * on the submit button and the current-password field to onViewClicked. unbind reverses this: it
 * nulls the fields, removes the listeners and drops the view references it kept, and a second call
 * throws.
 */
package com.raldetor.mycalender.Fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raldetor.mycalender.R;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  /**
   * Kept only so unbind can remove the click listeners, because the fragment's own fields are
   * nulled first.
   */
  private View btnsubmitView;
  private View etCurrentPasswordView;

  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'etConfirmPassword'", EditText.class);
    // findRequiredView is followed by castView, not one typed lookup, because the same untyped
    // view also gets the click listener below.
    view = Utils.findRequiredView(source, R.id.btnsubmit, "field 'btnsubmit' and method 'onViewClicked'");
    target.btnsubmit = Utils.castView(view, R.id.btnsubmit, "field 'btnsubmit'", Button.class);
    btnsubmitView = view;
    // DebouncingOnClickListener drops clicks that arrive back to back before the main thread has
    // moved on, so a quick double tap on submit calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_current_password, "field 'etCurrentPassword' and method 'onViewClicked'");
    target.etCurrentPassword = Utils.castView(view, R.id.et_current_password, "field 'etCurrentPassword'", EditText.class);
    etCurrentPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChangePasswordFragment target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPassword = null;
    target.etConfirmPassword = null;
    target.btnsubmit = null;
    target.etCurrentPassword = null;
    target.llMain = null;

    // Removing the listeners stops late clicks from reaching onViewClicked after the fragment's
    // view fields have been nulled.
    btnsubmitView.setOnClickListener(null);
    btnsubmitView = null;
    etCurrentPasswordView.setOnClickListener(null);
    etCurrentPasswordView = null;
  }
}

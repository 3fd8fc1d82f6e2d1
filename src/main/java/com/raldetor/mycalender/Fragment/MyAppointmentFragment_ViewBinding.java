/*
 * Connects MyAppointmentFragment's four bound view fields to views found in its inflated layout
 * when ButterKnife.bind runs, and sets them back to null on unbind.
 */
package com.raldetor.mycalender.Fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raldetor.mycalender.R;

public class MyAppointmentFragment_ViewBinding implements Unbinder {
  private MyAppointmentFragment target;

  public MyAppointmentFragment_ViewBinding(MyAppointmentFragment target, View source) {
    this.target = target;

    // Throws if an id is missing from the layout or its view has a different type; the quoted
    // field name appears in that error.
    target.rvData = Utils.findRequiredViewAsType(source, R.id.rvData, "field 'rvData'", RecyclerView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    MyAppointmentFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvData = null;
    target.tvError = null;
    target.llMain = null;
    target.fab = null;
  }
}

/*
 * Fills the four view fields of AllAppointmentListFragment by id from the inflated layout when
 * ButterKnife.bind runs, and sets them back to null on unbind. After unbind, the fragment holds no
 * references to those views.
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

public class AllAppointmentListFragment_ViewBinding implements Unbinder {
  private AllAppointmentListFragment target;

  public AllAppointmentListFragment_ViewBinding(AllAppointmentListFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type. The quoted field name is used in
    // that error message.
    target.rvData = Utils.findRequiredViewAsType(source, R.id.rvData, "field 'rvData'", RecyclerView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    AllAppointmentListFragment target = this.target;
    // A second unbind call fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call is detected as repeated.
    this.target = null;

    target.rvData = null;
    target.tvError = null;
    target.llMain = null;
    target.fab = null;
  }
}

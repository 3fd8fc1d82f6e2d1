/*
 * Connects the four view fields of AssistantFragment to views found by id in the inflated layout,
 * and nulls them again on unbind.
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

public class AssistantFragment_ViewBinding implements Unbinder {
  private AssistantFragment target;

  public AssistantFragment_ViewBinding(AssistantFragment target, View source) {
    this.target = target;

    // Required lookups: a missing id, or a view of another type, fails here rather than later as a
    // null field.
    target.rvData = Utils.findRequiredViewAsType(source, R.id.rvData, "field 'rvData'", RecyclerView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    AssistantFragment target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvData = null;
    target.tvError = null;
    target.llMain = null;
    target.fab = null;
  }
}

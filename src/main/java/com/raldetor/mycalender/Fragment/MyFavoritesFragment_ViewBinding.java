/*
 * Binds and clears the four view fields of MyFavoritesFragment. The constructor looks up each id
 * in the inflated view and fails with a message naming the field if the view is missing or of the
 * wrong type. unbind nulls the same fields and can run only once, throwing on any later call
 * because target is already null.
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

public class MyFavoritesFragment_ViewBinding implements Unbinder {
  private MyFavoritesFragment target;

  public MyFavoritesFragment_ViewBinding(MyFavoritesFragment target, View source) {
    this.target = target;

    // Lookups run in this order, and a failing lookup throws and stops the ones after it.
    target.rvData = Utils.findRequiredViewAsType(source, R.id.rvData, "field 'rvData'", RecyclerView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    MyFavoritesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvData = null;
    target.tvError = null;
    target.llMain = null;
    target.fab = null;
  }
}

/*
 * Connects the four @BindView fields of AllFavoritesFragment to views in an inflated layout and
 * later disconnects them. The constructor looks each view up by id in source and casts it to the
 * field's type, failing if it is missing or of another type. unbind nulls those fields and the
 * stored target, so a second unbind throws IllegalStateException.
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

public class AllFavoritesFragment_ViewBinding implements Unbinder {
  private AllFavoritesFragment target;

  public AllFavoritesFragment_ViewBinding(AllFavoritesFragment target, View source) {
    this.target = target;

    target.rvData = Utils.findRequiredViewAsType(source, R.id.rvData, "field 'rvData'", RecyclerView.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    AllFavoritesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvData = null;
    target.tvError = null;
    target.llMain = null;
    target.fab = null;
  }
}

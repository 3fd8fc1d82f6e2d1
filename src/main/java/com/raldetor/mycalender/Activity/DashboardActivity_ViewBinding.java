/*
 * Binds six views of a DashboardActivity into that activity's fields by id, and clears them again.
 * The constructor keeps the target and looks up each view under a source view; a view that is
 * absent or not of the named class makes binding fail. unbind nulls the target first and then each
 * field, so it can succeed only once per binding object.
 */
package com.raldetor.mycalender.Activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.raldetor.mycalender.R;

public class DashboardActivity_ViewBinding implements Unbinder {
  private DashboardActivity target;

  @UiThread
  public DashboardActivity_ViewBinding(DashboardActivity target) {
    // With no source given, the window's decor view is the root that is searched, so the
    // activity's content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DashboardActivity_ViewBinding(DashboardActivity target, View source) {
    this.target = target;

    // The quoted field text is used only in the error raised when the id is missing or the view
    // has another type.
    target.ivTootgle = Utils.findRequiredViewAsType(source, R.id.iv_tootgle, "field 'ivTootgle'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardActivity target = this.target;
    // The target reference is cleared before the fields, so a second unbind throws here instead of
    // nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTootgle = null;
    target.toolbar = null;
    target.container = null;
    target.navView = null;
    target.drawerLayout = null;
    target.llMain = null;
  }
}

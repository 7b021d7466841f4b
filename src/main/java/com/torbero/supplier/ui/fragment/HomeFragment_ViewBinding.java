/*
 * Connects HomeFragment's bound fields and click handler to an inflated layout. The constructor
 * looks up each id in the source view, casts it to the field's type and assigns it, then attaches
 * debounced click listeners to no_login and img_msg that call target.onClick. unbind reverses this
 * by nulling every field, detaching both listeners and dropping target; a second unbind throws
 * IllegalStateException.
 */
package com.torbero.supplier.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.torbero.supplier.R;
import com.torbero.supplier.view.AdvertView;
import com.torbero.supplier.view.BannerLayout;
import com.torbero.supplier.view.MySwipeRefreshLayout;
import com.torbero.supplier.view.TranslucentScrollView;

import ezy.ui.layout.LoadingLayout;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept so unbind can remove the no_login click listener.
   */
  private View view2131624204;

  /**
   * Kept so unbind can remove the img_msg click listener.
   */
  private View view2131624207;

  @UiThread
  public HomeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", MySwipeRefreshLayout.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", BannerLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", TranslucentScrollView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingLayout.class);
    target.rvData = Utils.findRequiredViewAsType(source, R.id.rv_tree, "field 'rvData'", RecyclerView.class);
    target.rvCooperation = Utils.findRequiredViewAsType(source, R.id.rv_cooperation, "field 'rvCooperation'", RecyclerView.class);
    target.mAdvertView = Utils.findRequiredViewAsType(source, R.id.view_advert, "field 'mAdvertView'", AdvertView.class);
    target.supplierLineChart = Utils.findRequiredViewAsType(source, R.id.supplier_line_chart, "field 'supplierLineChart'", LineChart.class);
    // no_login is both a field and a click source, so it is looked up once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.no_login, "field 'layNoLogin' and method 'onClick'");
    target.layNoLogin = Utils.castView(view, R.id.no_login, "field 'layNoLogin'", RelativeLayout.class);
    view2131624204 = view;
    // The debouncing listener ignores rapid repeat clicks before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layEmptyData = Utils.findRequiredViewAsType(source, R.id.empty_data, "field 'layEmptyData'", RelativeLayout.class);
    target.tvTotalMonth = Utils.findRequiredViewAsType(source, R.id.tv_total_month, "field 'tvTotalMonth'", TextView.class);
    target.layChart = Utils.findRequiredViewAsType(source, R.id.lay_chart, "field 'layChart'", LinearLayout.class);
    // img_msg has only a method binding, so no field is assigned for it.
    view = Utils.findRequiredView(source, R.id.img_msg, "method 'onClick'");
    view2131624207 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipe = null;
    target.banner = null;
    target.scrollView = null;
    target.toolbar = null;
    target.tvTitle = null;
    target.loading = null;
    target.rvData = null;
    target.rvCooperation = null;
    target.mAdvertView = null;
    target.supplierLineChart = null;
    target.layNoLogin = null;
    target.layEmptyData = null;
    target.tvTotalMonth = null;
    target.layChart = null;

    // Detaching the listeners stops the views from holding a reference back to the fragment after
    // unbinding.
    view2131624204.setOnClickListener(null);
    view2131624204 = null;
    view2131624207.setOnClickListener(null);
    view2131624207 = null;

    this.target = null;
  }
}

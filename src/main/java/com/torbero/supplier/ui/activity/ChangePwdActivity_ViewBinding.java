/*
 * Connects ChangePwdActivity to its layout. The constructor looks up the title and the three
 * password fields by id and stores them in the activity's fields. It then attaches click listeners
 * to the back and confirm views that forward to the activity's onClick. The two clicked views are
 * kept so unbind can detach their listeners; unbind clears every reference and works once, a
 * second call throwing IllegalStateException.
 */
package com.torbero.supplier.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torbero.supplier.R;

public class ChangePwdActivity_ViewBinding<T extends ChangePwdActivity> implements Unbinder {
  protected T target;

  private View view2131624282;

  private View view2131624105;

  @UiThread
  public ChangePwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the view is missing or of
    // another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.etOldPwd = Utils.findRequiredViewAsType(source, R.id.et_old_password, "field 'etOldPwd'", EditText.class);
    target.etNewPwd = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'etNewPwd'", EditText.class);
    target.etConfigPwd = Utils.findRequiredViewAsType(source, R.id.et_config_password, "field 'etConfigPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    view2131624282 = view;
    // The debouncing listener keeps rapid repeat taps from reaching onClick more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_config, "method 'onClick'");
    view2131624105 = view;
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

    target.tvTitle = null;
    target.etOldPwd = null;
    target.etNewPwd = null;
    target.etConfigPwd = null;

    // Removing the listeners drops their hold on target, so the views no longer keep the activity
    // reachable.
    view2131624282.setOnClickListener(null);
    view2131624282 = null;
    view2131624105.setOnClickListener(null);
    view2131624105 = null;

    this.target = null;
  }
}

/*
 * Hosts the main four-page ViewPager, whose tabs are driven by AlphaTabsIndicator. A right-side
 * drawer holds a product-name search that filters ListFragment. On start it asks for storage
 * permission. Results from child screens switch tabs, show messages or reload the list, and
 * selecting a page refreshes the home or list page. onRestart refreshes the treasure page, and
 * back needs two presses within two seconds to exit.
 */
package com.torbero.supplier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.torbero.supplier.R;
import com.torbero.supplier.adapter.SlidingTabAdapter;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.constant.Constant;
import com.torbero.supplier.ui.fragment.HomeFragment;
import com.torbero.supplier.ui.fragment.ListFragment;
import com.torbero.supplier.ui.fragment.MeFragment;
import com.torbero.supplier.ui.fragment.TreasureFragment;
import com.torbero.supplier.utils.PermissionTool;
import com.torbero.supplier.utils.RuntimeRationale;
import com.torbero.supplier.utils.UIUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.yinglan.alphatabs.OnTabChangedListner;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends BaseActivity implements OnTabChangedListner, ViewPager.OnPageChangeListener {

	@BindView(R.id.view_pager)
	ViewPager viewPager;

	@BindView(R.id.layout_drawer)
	public DrawerLayout mDrawerLayout;
	@BindView(R.id.tab)
	public AlphaTabsIndicator tab;
	@BindView(R.id.et_name)
	EditText etName;
	/**
	 * Static, and set to the newest instance's pager in initViews, so other code can reach the
	 * pager without a reference to this activity.
	 */
	public static ViewPager mViewPager;
	/**
	 * Page fragments are kept in fields so that search, page-change and result callbacks can call
	 * them directly.
	 */
	private ListFragment listFragment;
	private HomeFragment homeFragment;
	/**
	 * True for 2000 ms after a first back press; a second press in that window exits.
	 */
	private boolean mConfirmExit;
	private TreasureFragment treasureFragment;

	private int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews builds the pages anew and keeps them in fields, so the pages an earlier
		// instance saved are not restored: they would be shown instead of these ones.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);
		initViews();
		// Asks for the storage group. A denial marked "don't ask again" opens a settings dialog
		// through PermissionTool, while an ordinary denial does nothing further.
		requestSDPermission();
		StatusBarCompat.translucentStatusBar(this);
	}

	private void requestSDPermission() {
		AndPermission.with(this)
				.permission(Permission.Group.STORAGE)
				.rationale(new RuntimeRationale())
				.onGranted(new Action() {
					@Override
					public void onAction(List<String> permissions) {

					}
				})
				.onDenied(new Action() {
					@Override
					public void onAction(@NonNull List<String> permissions) {
						if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, permissions)) {
							PermissionTool.showSettingDialog(MainActivity.this, permissions);
						}
					}
				})
				.start();
	}

	private void initViews() {
		// Locked closed, the drawer can't be opened by a swipe, only from code; the handlers here
		// only ever close it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		List<Fragment> fragments = new ArrayList<>();
		treasureFragment = new TreasureFragment();
		listFragment = new ListFragment();
		homeFragment = new HomeFragment();
		// The order of adding sets the page indices: 0 home, 1 list, 2 treasure, 3 me.
		// onPageSelected, setCurrentTab and onActivityResult rely on these indices.
		fragments.add(homeFragment);
		fragments.add(listFragment);
		fragments.add(treasureFragment);
		fragments.add(new MeFragment());
		SlidingTabAdapter mSlidingTabAdapter = new SlidingTabAdapter(getSupportFragmentManager(), fragments, new String[0]);
		viewPager.setAdapter(mSlidingTabAdapter);
		// A limit of 4 covers all three other pages, so no page is torn down when off screen.
		viewPager.setOffscreenPageLimit(4);
		tab.setViewPager(viewPager);
		tab.setOnTabChangedListner(this);
		tab.removeAllBadge();
		tab.setTabCurrenItem(0);
		viewPager.addOnPageChangeListener(this);
		mViewPager = viewPager;
		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the field clears the search at once, as reset does, but leaves the
				// drawer open.
				if (s.length() == 0) {
					listFragment.searchData(null);
				}
			}
		});
	}

	@OnClick({R.id.btn_config, R.id.btn_reset})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_config:
				String name = etName.getText().toString().trim();
				// An empty name only shows a toast, and the drawer stays open.
				if (name.isEmpty()) {
					UIUtils.makeToast("请输入产品名称");
				} else {
					listFragment.searchData(name);
					mDrawerLayout.closeDrawer(GravityCompat.END, true);
				}
				break;
			case R.id.btn_reset:
				etName.setText("");
				listFragment.searchData(null);
				mDrawerLayout.closeDrawer(GravityCompat.END, true);
				break;
		}
	}

	@Override
	protected void initStatusBar() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The "tab_id" extra selects a page once; removing it stops later onResume calls from
		// jumping back. For example, tab_id 2 shows the treasure page.
		if (getIntent() != null && getIntent().getExtras() != null) {
			if (getIntent().getExtras().containsKey("tab_id")) {
				viewPager.setCurrentItem(getIntent().getIntExtra("tab_id", 0));
				getIntent().removeExtra("tab_id");
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning after the activity was stopped reloads the treasure page.
		treasureFragment.refreshCurrentView();
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first. With presses at 0 s and 1.5 s the app exits;
		// at 0 s and 2.5 s the second press only shows the toast again.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
			mDrawerLayout.closeDrawer(GravityCompat.END, true);
		} else {
			if (!mConfirmExit) {
				mConfirmExit = true;
				UIUtils.makeToast("再按一次退出程序");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mConfirmExit = false;
					}
				}, 2000);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onTabSelected(int tabNum) {

	}

	/**
	 * secondTab is passed to TreasureFragment even when mainTab is another page, for example (1,
	 * 0).
	 */
	public void setCurrentTab(int mainTab, int secondTab) {
		tab.setTabCurrenItem(mainTab);
		treasureFragment.setCurrentTab(secondTab);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 switches to the list page.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setCurrentTab(1, 0);
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Result code 2 carries a TreasureType. WAITQUOTED goes to treasure sub-tab 1, QUOTED
			// shows the returned message and goes to sub-tab 0, and SAVED reloads the list. Other
			// types do nothing.
			Constant.TreasureType type = (Constant.TreasureType) data.getSerializableExtra("type");
			switch (type) {
				case WAITQUOTED:
					new AlertDialog(this).initToast().setToastMessage("提交成功").showToast();
					setCurrentTab(2, 1);
					break;
				case QUOTED:
					String message = data.getStringExtra("message");
					new AlertDialog(this).initToast().setToastMessage(message).showToast();
					setCurrentTab(2, 0);
					break;
				case SAVED:
					listFragment.initDatas();
					break;
			}
		}
		// Result code 4 only shows the returned message.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			new AlertDialog(this).initToast().setToastMessage(data.getStringExtra("message")).showToast();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, the soft keyboard is hidden when UIUtils judges the touch to be outside
		// the focused view; the event always continues to super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (UIUtils.isShouldHideInput(v, ev)) {
				UIUtils.hideSoftInput(this, v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Home and list reload their data on every selection; pages 2 and 3 are not refreshed
		// here.
		switch (position) {
			case 0:
				homeFragment.initViewData();
				break;
			case 1:
				listFragment.initDatas();
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}

/*
 * Shows item details on two tabs, basic info and attachments, in a ViewPager linked to a sliding
 * tab bar. Both fragments are built from the "invitationItemId" and "id" intent extras. The share
 * button in the title bar is hidden when the first tab is selected and shown on the second. When
 * the attachment fragment holds items, tapping it opens a bottom sheet whose only visible option,
 * e-mail, passes those items to EmailShareActivity.
 */
package com.torbero.supplier.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.torbero.supplier.R;
import com.torbero.supplier.adapter.SlidingTabAdapter;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.ui.fragment.AttachListFragment;
import com.torbero.supplier.ui.fragment.BasicInfoFragment;
import com.torbero.supplier.utils.UIUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class TreasureDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{

	@BindView(R.id.back)
	TextView	tvBack;
	@BindView(R.id.title)
	TextView	tvTitle;
	@BindView(R.id.tabLayout)
	SlidingTabLayout	tab;
	@BindView(R.id.view_pager)
	ViewPager	viewPager;
	@BindView(R.id.right)
	TextView	tvShare;

	/**
	 * Tab titles, in the same order as the fragments added in initViews.
	 */
	private String[] titles = {"基本信息", "附件列表"};
	private List<Fragment> fragments = new ArrayList<>();
	private SlidingTabAdapter mSlidingTabAdapter;
	/**
	 * Kept as a field so the share click and the e-mail option can read its items.
	 */
	private AttachListFragment attachListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initViews builds both tabs anew from the intent, so the tabs an earlier instance saved are
		// not restored: they would be shown instead of these ones.
		super.onCreate(null);
		setContentView(R.layout.activity_treasure_detail);
		ButterKnife.bind(this);
		initViews();
	}



	private void initViews()
	{
		tvBack.setVisibility(View.VISIBLE);
		tvTitle.setText("宝贝详情");
		tvShare.setBackgroundResource(R.mipmap.ic_share_all);

		// Both extras default to 0 when missing.
		attachListFragment = new AttachListFragment(getIntent().getIntExtra("invitationItemId", 0),getIntent().getIntExtra("id",0));

		fragments.add(new BasicInfoFragment(getIntent().getIntExtra("invitationItemId", 0), getIntent().getIntExtra("id", 0)));
		fragments.add(attachListFragment);

		mSlidingTabAdapter = new SlidingTabAdapter(getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(mSlidingTabAdapter);
		// With two pages and a limit of 2, both fragments stay alive while either tab is shown.
		viewPager.setOffscreenPageLimit(2);// 缓存fragment
		tab.setViewPager(viewPager);
		viewPager.addOnPageChangeListener(this);
	}

	@OnClick({R.id.back, R.id.right})
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.right:
				// With no attachments a toast is shown instead of the share sheet. This includes
				// the case where the attachment list has not filled yet.
				if (attachListFragment.items.isEmpty())
				{
					UIUtils.makeToast("没有附件");
					return;
				}
				showShareDialog();
				break;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		switch (position)
		{
			case 0:
				tvShare.setVisibility(View.GONE);
				break;
			case 1:
				// Any other position leaves the share button's visibility unchanged.
				tvShare.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	private void showShareDialog()
	{
		View layout = LayoutInflater.from(this).inflate(R.layout.view_custom_share_board, null);
		TextView tvShareTitle = layout.findViewById(R.id.tv_share_title);
		tvShareTitle.setText("分享所有附件：请选择要分享的平台");
		// The QQ and WeChat rows are hidden, and their listener cases only close the dialog.
		layout.findViewById(R.id.lay_qq_share).setVisibility(View.GONE);
		layout.findViewById(R.id.lay_weixin_share).setVisibility(View.GONE);
		final Dialog dialog = new Dialog(this, R.style.common_dialog);
		dialog.setContentView(layout);
		dialog.show();
		Window window = dialog.getWindow();
		// Zero decor padding, full width and bottom gravity turn the dialog into a full-width
		// sheet at the bottom of the screen. The attributes are set after show.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);

		View.OnClickListener listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case R.id.lay_qq_share:
						break;
					case R.id.lay_weixin_share:
						break;
					case R.id.lay_email_share:
						Intent intent = new Intent();
						intent.putExtra("attachList",attachListFragment.items);
						intent.setClass(TreasureDetailActivity.this,EmailShareActivity.class);
						startActivity(intent);
						break;
				}
				// Every option, including cancel, closes the sheet.
				dialog.dismiss();
			}
		};
		layout.findViewById(R.id.lay_qq_share).setOnClickListener(listener);
		layout.findViewById(R.id.lay_weixin_share).setOnClickListener(listener);
		layout.findViewById(R.id.lay_email_share).setOnClickListener(listener);
		layout.findViewById(R.id.btn_cancel_share).setOnClickListener(listener);
	}
	/**
	 * Shows a toast naming the platform when a share succeeds, fails or is cancelled; onStart does
	 * nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener()
	{
		@Override
		public void onStart(SHARE_MEDIA share_media)
		{

		}

		@Override
		public void onResult(SHARE_MEDIA platform)
		{
			UIUtils.makeToast(platform + " 分享成功啦");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t)
		{

			UIUtils.makeToast(platform + " 分享失败啦");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform)
		{
			UIUtils.makeToast(platform + " 分享取消了");
		}

	};
}

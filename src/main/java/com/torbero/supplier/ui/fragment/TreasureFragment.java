/*
 * Hosts four list tabs in a ViewPager with a SlidingTabLayout and reloads each tab when it becomes
 * selected. initViews creates the child fragments, passes WaitQuoteFragment to QuotedFragment so
 * that a withdrawal can refresh it, and installs the pager adapter and the page listener. Callers
 * can switch tabs with setCurrentTab or reload the visible tab with refreshCurrentView.
 */
package com.torbero.supplier.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.torbero.supplier.R;
import com.torbero.supplier.adapter.SlidingTabAdapter;
import com.torbero.supplier.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TreasureFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    @BindView(R.id.tabLayout)
    SlidingTabLayout tab;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Titles in tab order: entry i labels the fragment at index i of fragments.
     */
    private String[] titles = {"待报价", "已报价", "备合同", "已失效"};
    private List<Fragment> fragments = new ArrayList<>();
    private WaitQuoteFragment waitQuoteFragment;
    private QuotedFragment quotedFragment;
    private ContractFragment contractFragment;
    private InvalidFragment invalidFragment;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_treasure,container,false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The order of the adds fixes tab indices 0 to 3, and both switches below depend on it.
        waitQuoteFragment = new WaitQuoteFragment();
        quotedFragment = new QuotedFragment(waitQuoteFragment);
        contractFragment = new ContractFragment();
        invalidFragment = new InvalidFragment();
        fragments.add(waitQuoteFragment);
        fragments.add(quotedFragment);
        fragments.add(contractFragment);
        fragments.add(invalidFragment);
        SlidingTabAdapter mSlidingTabAdapter = new SlidingTabAdapter(getChildFragmentManager(),fragments,titles);
        viewPager.setAdapter(mSlidingTabAdapter);
        // With only four tabs, a limit of 4 keeps the fragment of every page alive.
        viewPager.setOffscreenPageLimit(4);
        tab.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // From KitKat on, the toolbar gets top padding equal to the status bar height plus 10
        // pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, getStatusBarHeight() + 10, 0, 0);
        }
    }

    /**
     * Reloads the fragment at the pager's current index; an index outside 0 to 3 does nothing.
     */
    public void refreshCurrentView(){
        switch (viewPager.getCurrentItem()){
            case 0:
                waitQuoteFragment.initViewData();
                break;
            case 1:
                quotedFragment.initViewData();
                break;
            case 2:
                contractFragment.initViewData();
                break;
            case 3:
                invalidFragment.initViewData();
                break;
        }
    }

    /**
     * Moving to a different tab triggers onPageSelected, which reloads that tab.
     */
    public void setCurrentTab(int tabIndex){
        viewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position){
            case 0:
                waitQuoteFragment.initViewData();
                break;
            case 1:
               quotedFragment.initViewData();
                break;
            case 2:
                contractFragment.initViewData();
                break;
            case 3:
                invalidFragment.initViewData();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

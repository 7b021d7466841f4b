// Stand-in for com.yinglan.alphatabs.AlphaTabsIndicator (not served by any registry here): only the members this app calls.
// A row of AlphaTabView children, one per ViewPager page; tapping a child selects its page, and every page change
// marks the matching child selected and tells the OnTabChangedListner. Badges are not supported.
package com.yinglan.alphatabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AlphaTabsIndicator extends LinearLayout {
    private ViewPager viewPager;
    private OnTabChangedListner listener;

    public AlphaTabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager vp) {
        if (vp.getAdapter() == null || vp.getAdapter().getCount() != getChildCount()) {
            throw new IllegalStateException("AlphaTabsIndicator needs one AlphaTabView child per ViewPager page");
        }
        viewPager = vp;
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof AlphaTabView)) {
                throw new IllegalStateException("AlphaTabsIndicator children must be AlphaTabView");
            }
            final int tab = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager.getCurrentItem() == tab) {
                        selected(tab);
                    } else {
                        viewPager.setCurrentItem(tab, false);
                    }
                }
            });
        }
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected(position);
            }
        });
        mark(vp.getCurrentItem());
    }

    public void setOnTabChangedListner(OnTabChangedListner listener) {
        this.listener = listener;
    }

    /** There are no badges in this stand-in, so there is nothing to remove. */
    public void removeAllBadge() {
    }

    public void setTabCurrenItem(int tabIndex) {
        if (viewPager != null && viewPager.getCurrentItem() != tabIndex) {
            viewPager.setCurrentItem(tabIndex, false);
        } else {
            mark(tabIndex);
        }
    }

    private void selected(int position) {
        mark(position);
        if (listener != null) {
            listener.onTabSelected(position);
        }
    }

    private void mark(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}

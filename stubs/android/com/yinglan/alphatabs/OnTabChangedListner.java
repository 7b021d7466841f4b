// Stand-in for com.yinglan.alphatabs.OnTabChangedListner (not served by any registry here): only the members this app calls.
package com.yinglan.alphatabs;

public interface OnTabChangedListner {
    void onTabSelected(int tabNum);
}

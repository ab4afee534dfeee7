/*
 * Pager adapter serving a fixed list of settings pages; a position indexes the list directly.
 */
package com.zenmevel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 设置界面各标签页（个人资料、更换手机、用户协议）
 */
public class UserSettingPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> list;

    public UserSettingPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        // The list is kept by reference, so its order is the page order and getCount follows its
        // size.
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}

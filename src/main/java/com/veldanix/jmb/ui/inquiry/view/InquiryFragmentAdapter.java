/*
 * Gives the pager one InquiryFragment per content item, built from its position and that content.
 * setContents swaps in the list and tells the pager the data changed.
 */
package com.veldanix.jmb.ui.inquiry.view;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veldanix.jmb.logic.lnquiry.model.LnquiryInfo;
import com.veldanix.jmb.ui.inquiry.InquiryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 问诊调查：每道题一页.
 */
public class InquiryFragmentAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    /**
     * Never null: setContents replaces null with an empty list.
     */
    private List<LnquiryInfo.Content> contents = new ArrayList<>();

    public InquiryFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public void setContents(List<LnquiryInfo.Content> contents) {
        // A null list gives a count of 0, so the pager shows no pages and never calls getItem.
        this.contents = contents != null ? contents : new ArrayList<LnquiryInfo.Content>();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Each page fragment is created from its index and that index's content.
        return InquiryFragment.newInstance(position, contents.get(position));
    }

    @Override
    public int getCount() {
        return contents.size();
    }
}

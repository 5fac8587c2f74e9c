/*
 * A PagerAdapter base over a list of items, where each page object is the View that a subclass
 * adds to the container in instanceItem. Pages are matched by identity and reported as changed on
 * every refresh.
 */
package com.chinamobile.mcloud.sdk.base.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPageBaseAdapter<T> extends PagerAdapter {

    protected Context mContext;
    private List<T> mDataList;

    public void addData(List<T> dataList) {
        // A null or empty list is ignored, and nothing is notified.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mDataList.addAll(dataList);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast to View relies on instanceItem returning the View it added to the container.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public List<T> getData() {
        return mDataList == null ? new ArrayList<>() : mDataList;
    }

    public T getItem(int position) {
        return mDataList != null && position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // mContext stays null until the first page is built.
        mContext = container.getContext();
        return instanceItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public abstract Object instanceItem(ViewGroup container, int position);

    public void setData(List<T> data) {
        mDataList = data;
    }


}

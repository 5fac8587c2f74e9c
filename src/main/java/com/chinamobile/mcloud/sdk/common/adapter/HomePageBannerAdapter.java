package com.chinamobile.mcloud.sdk.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.AdvertInfo;

import java.util.ArrayList;
import java.util.List;

/** The pages of the home page's advert banner: one advert picture a page. */
public class HomePageBannerAdapter extends PagerAdapter {
    private final List<AdvertInfo> data = new ArrayList<>();

    public void setData(List<AdvertInfo> list) {
        data.clear();
        if (list != null) data.addAll(list);
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(container.getContext()).load(data.get(position).imgUrl).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}

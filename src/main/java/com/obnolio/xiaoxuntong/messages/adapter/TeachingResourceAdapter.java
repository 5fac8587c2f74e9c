/*
 * Shows a list of resource cards, each with a cover image, title, description and user count, and
 * caches the row views in a ViewHolder attached as the row's tag. Width and height of the cover
 * are computed once per adapter from the screen width. The cover loads from the item's image
 * address or, when that is empty, from the item's count field. A null list shows no rows.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.List;

public class TeachingResourceAdapter extends BaseAdapter {

    private final int itemWidth;
    private final int itemHeight;
    /**
     * Set by setItems with no copy, so changes a caller makes to the list appear on the next
     * redraw.
     */
    private List<NoticeInfo> items;

    {
        // Screen width minus three 15dp spacings, split into two; e.g. 1080px at density 3 gives
        // (1080 − 135) / 2 = 472 with integer division.
        itemWidth = (AppUtils.getScreenWidth(MSApplication.getInstance()) - (AppUtils.dipToPx(MSApplication.getInstance(), 15f) * 3)) / 2;
        // Keeps a 166:95 aspect ratio; 472 × 95 / 166 ≈ 270.1, truncated to 270.
        itemHeight = (int) (itemWidth * 95 / 166f);
    }

    public void setItems(List<NoticeInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row and its items.get
        // call is not reached.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up the views only when there is no row to reuse; a reused row brings
        // its cached holder back through its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes.new_ui_resources_teaching_adapter_item, parent, false);
            viewHolder.coverImg = convertView.findViewById(AppResources.IdRes2.title_img);
            viewHolder.titleTxt = convertView.findViewById(AppResources.IdRes2.title_txt);
            viewHolder.descTxt = convertView.findViewById(AppResources.IdRes2.desc_txt);
            viewHolder.userCountTxt = convertView.findViewById(AppResources.IdRes2.user_count_txt);
            viewHolder.useBtn = convertView.findViewById(AppResources.IdRes2.use_btn);

            // The computed size is applied only to newly inflated rows, since reused rows already
            // carry it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            viewHolder.coverImg.setLayoutParams(params);

            // The tag must be set here, because the reuse branch casts it straight back to a
            // ViewHolder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The list's title and desc fill the texts; status is the user count.
        final NoticeInfo item = items.get(position);
        viewHolder.titleTxt.setText(item.title);
        viewHolder.descTxt.setText(item.desc);
        viewHolder.userCountTxt.setText(item.status + "人使用");

        // Rounds only the top corners, by a 5dp radius, with a zero margin.
        RoundedCornersTransformation transform = new RoundedCornersTransformation(AppUtils.dipToPx(convertView.getContext(), 5f), 0, RoundedCornersTransformation.CornerType.TOP);
        RequestOptions options = new RequestOptions();
        options.placeholder(AppResources.DrawableRes2.image_default).transform(transform);
        // An empty image address means item.count is loaded as the image source instead.
        if (TextUtils.isEmpty(item.image)) {//如果为空，用本地资源图
            // The Object cast sends the value to Glide's general load(Object) method.
            Glide.with(convertView.getContext()).asBitmap().load((Object)item.count).apply(options).into(viewHolder.coverImg);
        }else{//用图片地址
            Glide.with(convertView.getContext()).asBitmap().load((Object)item.image).apply(options).into(viewHolder.coverImg);
        }

        return convertView;
    }

    public class ViewHolder {
        public ImageView coverImg;
        public TextView titleTxt;
        public TextView descTxt;
        public TextView userCountTxt;
        public TextView useBtn;
    }
}

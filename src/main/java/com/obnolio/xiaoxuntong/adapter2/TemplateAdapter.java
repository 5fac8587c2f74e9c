/*
 * A RecyclerView adapter for check-in templates. Each item shows the template's title and a
 * thumbnail that Glide loads from the first URL in its img field. A tap anywhere on the item
 * passes the template to the listener set through setClickListener, if there is one.
 */
package com.obnolio.xiaoxuntong.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherTemplateInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class TemplateAdapter extends BaseRecyclerAdapter<AckSignInTeacherTemplateInfo.Data.Template> {

    private TemplateClickListener clickListener;

    public TemplateAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_sign_in_teacher_template, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    protected void bindData(RecyclerViewHolder viewHolder, int position, final AckSignInTeacherTemplateInfo.Data.Template template) {
        ImageView shortcut = (ImageView) viewHolder.getView(AppResources.IdRes2.shortcut);
        TextView title = (TextView) viewHolder.getView(AppResources.IdRes2.title);

        // img must not be null, because contains is called on it directly.
        String imgUrl = template.img;
        RequestBuilder<Drawable> drawableBuilder;

        // 如果imgUrl字段包含多张图片，则取第一张
        if (imgUrl.contains(",")) {
            // For example, "a.jpg,b.jpg" loads "a.jpg"; a value without a comma is loaded whole.
            imgUrl = imgUrl.split(",")[0];
            drawableBuilder = Glide.with(context).load(imgUrl);
        } else {
            drawableBuilder = Glide.with(context).load(imgUrl);
        }
        drawableBuilder.into(shortcut);

        title.setText(template.title);

        // The whole item is clickable, and the listener is read at click time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onTemplateClick(template);
                }
            }
        });
    }

    public void setClickListener(TemplateClickListener listener) {
        clickListener = listener;
    }

    public interface TemplateClickListener {

        void onTemplateClick(AckSignInTeacherTemplateInfo.Data.Template template);
    }
}

/*
 * Binds NoticeMessage notices to rows with a title, text, sender, a friendly receive time, an
 * unread marker and up to three image thumbnails. Rows are inflated once, and their child views
 * and a read-only PhotoGridAdapter are cached in a NotifyViewHolder held as the view tag. Each
 * bind refills the grid and replaces its click listener. The message list is held by reference
 * from setMessages and read by getCount, getItem and getView. Tapping a thumbnail opens a
 * read-only preview, or, lacking storage permission, asks the current MessagesScreen for a
 * permission dialog picked from a stored preference.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.screens.applications.MessagesScreen;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends BaseAdapter {
    private List<NoticeMessage> messages;

    /**
     * Empties the caller's list in place, since the adapter keeps no copy of it.
     */
    public void clearMessages() {
        if (messages != null) {
            messages.clear();
        }
    }

    public void setMessages(List<NoticeMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return this.messages == null ? 0 : this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages == null ? null : this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotifyViewHolder notifyViewHolder;
        if (convertView == null) {
            notifyViewHolder = new NotifyViewHolder();
            convertView = LayoutInflater.from(Engine.getInstance().getActivity())
                    .inflate(AppResources.LayoutRes.new_ui_messages_notify_adapter_item, parent, false);
            notifyViewHolder.titleTv = (TextView) convertView.findViewById(AppResources.IdRes2.title_tv);
            notifyViewHolder.contentTv = (TextView) convertView.findViewById(AppResources.IdRes2.content_tv);
            notifyViewHolder.imagePreview = (MSGridView) convertView.findViewById(AppResources.IdRes2.image_preview);
            // There is one grid adapter with 30dp cells per inflated row, and it is reused across
            // recycling; getView only swaps its photos and listener.
            int cromSize = AppUtils.dipToPx(Engine.getInstance().getActivity(), 30.0f);
            PhotoGridAdapter imageAdapter = new PhotoGridAdapter(Engine.getInstance().getActivity().getApplicationContext(),
                    null, cromSize, cromSize);
            imageAdapter.setEditable(false);
            notifyViewHolder.imagePreview.setAdapter(imageAdapter);
            notifyViewHolder.senderTv = (TextView) convertView.findViewById(AppResources.IdRes2.sender_tv);
            notifyViewHolder.receiveTimeTv = (TextView) convertView.findViewById(AppResources.IdRes2.receive_time_tv);
            notifyViewHolder.checkBtn = (TextView) convertView.findViewById(AppResources.IdRes2.check_btn);
            notifyViewHolder.unreadMsgTv = (TextView) convertView.findViewById(AppResources.IdRes2.topic_unread_msg);

            convertView.setTag(notifyViewHolder);
        } else {
            notifyViewHolder = (NotifyViewHolder) convertView.getTag();
        }

        NoticeMessage message = this.messages.get(position);

        // 标题
        notifyViewHolder.titleTv.setText(
                TextUtils.isEmpty(message.getRemark()) ? "通知" : message.getRemark()
        );

        // 内容
        notifyViewHolder.contentTv.setText(message.getContent());

        // 发件人
        notifyViewHolder.senderTv.setText(message.getAuthorName());

        // 收件时间
        notifyViewHolder.receiveTimeTv.setText(AppUtils.formatFriendlyTime(message.getSendDate()));

        // 未读
        notifyViewHolder.unreadMsgTv.setVisibility(
                message.isRead() ? View.GONE : View.VISIBLE
        );

        // 图片
        String[] imagePaths = message.getImagePaths();
        if (imagePaths != null && imagePaths.length > 0) {

            // 最多预览前3张图
            if (imagePaths.length > 3) {
                imagePaths = new String[]{
                        imagePaths[0],
                        imagePaths[1],
                        imagePaths[2]
                };
            }

            notifyViewHolder.imagePreview.setVisibility(View.VISIBLE);
            List<ImageItem> items = new ArrayList<>();
            for (String imagePath : imagePaths) {
                items.add(new ImageItem(imagePath));
            }
            final PhotoGridAdapter imageAdapter = (PhotoGridAdapter) notifyViewHolder.imagePreview.getAdapter();
            imageAdapter.setPhotos(items);

            // Replaced on each bind, so taps preview the photos of the message currently in this
            // row.
            imageAdapter.setListener(new PhotoGridAdapter.PhotoActionListener() {
                @Override
                public void onAddClick(int position, View view) {
                }

                @Override
                public void onDeleteClick(int position, View view) {
                }

                @Override
                public void onPhotoClick(int position, View view) {
                    final Engine engine = Engine.getInstance();
                    // The cast expects the current screen to be a MessagesScreen.
                    MessagesScreen screen = (MessagesScreen) engine.getCurrentScreen();
                    if (!MPermissionUtil.hasPermissions(screen.getContext(),
                            MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
                        // 根据上次拒绝授权的记录决定提示方式
                        String last = PreferenceUtil.getInstance().getKeyValue("newui_messages_gallery_permission");
                        // With no stored record the normal permission dialog appears, and a record
                        // ending in # brings up the permanently-denied dialog. Any other record is
                        // parsed as a millisecond time, and a non-numeric one makes parseLong
                        // throw. For example, a record from one day ago is 86,400,000 ms old,
                        // under the two-day limit of 172,800,000, so the later dialog is shown;
                        // past that limit the request dialog returns.
                        if (TextUtils.isEmpty(last)) {
                            screen.showGalleryPermissionDialog();
                        } else {
                            if (last.endsWith("#")) {
                                screen.showGalleryPermanentDeniedDialog();
                            } else {
                                long lastTime = Long.parseLong(last);
                                if (System.currentTimeMillis() - lastTime > 1000 * 60 * 60 * 24 * 2) {
                                    screen.showGalleryPermissionDialog();
                                } else {
                                    screen.showGalleryPermissionLaterDialog();
                                }
                            }
                        }
                    } else {
                        PhotoPicker.newPreviewBuilder(engine.getActivity()).setEditable(false).setCurrentPosition(position)
                                .setImageList(imageAdapter.getPhotos()).start();
                    }
                }
            });
        } else {
            // The grid is hidden when there are no images, so a recycled row does not keep the
            // previous message's thumbnails.
            notifyViewHolder.imagePreview.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class NotifyViewHolder {
        public TextView titleTv;
        public TextView contentTv;
        public MSGridView imagePreview;
        public TextView senderTv;
        public TextView receiveTimeTv;
        public TextView checkBtn;
        public TextView unreadMsgTv;
    }
}

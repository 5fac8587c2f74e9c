/*
 * Binds HomeworkBean items to rows showing a subject title, text, a thumbnail grid, the sender or
 * receiver with a time, and read state. Teacher and parent users see different parts of each row.
 * Rows are built once, and their child views and a read-only PhotoGridAdapter are cached in a
 * HomeworkViewHolder kept as the view tag. Each bind refills that grid adapter and replaces its
 * click listener. Tapping a thumbnail opens a read-only photo preview, or, without storage
 * permission, asks the current MessagesScreen for one of its permission dialogs, chosen from a
 * stored preference.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.homework.adapter.PhotoGridAdapter;
import com.obnolio.xiaoxuntong.screens.applications.MessagesScreen;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.MPermissionUtil;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.obnolio.xiaoxuntong.widget.photopicker.PhotoPicker;

import java.util.ArrayList;
import java.util.List;

public class HomeworkAdapter extends BaseAdapter {
	private List<HomeworkBean> homeworks;

	/**
	 * Clears the list given to setHomeworks in place, so the caller's list is emptied as well.
	 */
	public void clearHomeworks() {
		if (homeworks != null) {
			homeworks.clear();
		}
	}

	public void setHomeworks(List<HomeworkBean> homeworks) {
		this.homeworks = homeworks;
	}

	@Override
	public int getCount() {
		return this.homeworks == null ? 0 : this.homeworks.size();
	}

	@Override
	public Object getItem(int position) {
		return this.homeworks == null ? null : this.homeworks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeworkViewHolder homeworkViewHolder;
		if (convertView == null) {
			homeworkViewHolder = new HomeworkViewHolder();
			convertView = LayoutInflater.from(Engine.getInstance().getActivity())
					.inflate(AppResources.LayoutRes.new_ui_messages_homework_adapter_item, parent, false);
			homeworkViewHolder.titleTv = (TextView) convertView.findViewById(AppResources.IdRes2.title_tv);
			homeworkViewHolder.contentTv = (TextView) convertView.findViewById(AppResources.IdRes2.content_tv);
			homeworkViewHolder.imagePreview = (MSGridView) convertView.findViewById(AppResources.IdRes2.image_preview);
			// Each inflated row gets its own grid adapter with 30dp thumbnail cells. It is created
			// once here and reused when the row is recycled; getView changes only its photos and
			// listener.
			int cromSize = AppUtils.dipToPx(Engine.getInstance().getActivity(), 30.0f);
			PhotoGridAdapter imageAdapter = new PhotoGridAdapter(Engine.getInstance().getActivity().getApplicationContext(),
					null, cromSize, cromSize);
			imageAdapter.setEditable(false);
			homeworkViewHolder.imagePreview.setAdapter(imageAdapter);
			homeworkViewHolder.deadlineTv = (TextView) convertView.findViewById(AppResources.IdRes2.deadline_tv);
			homeworkViewHolder.senderTimeTv = (TextView) convertView.findViewById(AppResources.IdRes2.sender_time_tv);
			homeworkViewHolder.checkBtn = (TextView) convertView.findViewById(AppResources.IdRes2.check_btn);
			homeworkViewHolder.browseTv = (TextView) convertView.findViewById(AppResources.IdRes2.browse_and_feedback_tv);
			homeworkViewHolder.unreadMsgTv = (TextView) convertView.findViewById(AppResources.IdRes2.homework_unread_msg);

			convertView.setTag(homeworkViewHolder);
		} else {
			homeworkViewHolder = (HomeworkViewHolder) convertView.getTag();
		}

		final HomeworkBean homeworkBean = this.homeworks.get(position);

		// 标题
		String homeworkStr = AppUtils2.getSubjectNameOrNull(homeworkBean.homeworkType);
		// A subject name such as 数学 gives the title 数学作业, and a type with no subject name falls
		// back to 其他作业.
		homeworkViewHolder.titleTv.setText(homeworkStr == null ? "其他作业" : homeworkStr + "作业");

		// 内容
		String content = homeworkBean.content.utf8();
		homeworkViewHolder.contentTv.setText(content);

		// 图片
		List<String> thumbImages = homeworkBean.thumbImages;
		// Without thumbnails the grid is hidden, so a recycled row never shows the previous item's
		// images.
		if (thumbImages != null && thumbImages.size() > 0) {
			homeworkViewHolder.imagePreview.setVisibility(View.VISIBLE);
			List<ImageItem> items = new ArrayList<>();
			for (String thumb : thumbImages) {
				items.add(new ImageItem(thumb));
			}
			final PhotoGridAdapter imageAdapter = (PhotoGridAdapter) homeworkViewHolder.imagePreview.getAdapter();
			imageAdapter.setPhotos(items);

			// The listener is set again on every bind, so a tap previews the photos of the item
			// now in this row rather than the one the row showed before.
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
					// Assumes the current screen is a MessagesScreen; the cast fails otherwise.
					MessagesScreen screen = (MessagesScreen) engine.getCurrentScreen();
					if (!MPermissionUtil.hasPermissions(screen.getContext(),
							MPermissionUtil.PermissionRequest.READ_WRITE_STORAGE.getPermissions())) {
						// 根据上次拒绝授权的记录决定提示方式
						String last = PreferenceUtil.getInstance().getKeyValue("newui_messages_gallery_permission");
						// The stored value picks the dialog. Empty means no earlier record, so the
						// normal request dialog appears, and a value ending in # leads to the
						// permanently-denied dialog. Any other value is parsed as a time in
						// milliseconds and must be numeric, or parseLong throws. If that time is
						// over two days old (2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which fits
						// in an int), the request is shown again; otherwise the later dialog
						// appears.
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
			homeworkViewHolder.imagePreview.setVisibility(View.GONE);
		}

		// 截止时间
		homeworkViewHolder.deadlineTv.setText("截止时间：");

		String sender = "";
		// Teachers see the sender name and parents the receiver name, each followed by " | " only
		// when present, so the line reads "<name> | <time>" or just "<time>".
		if (Engine.getInstance().isTeacher()) {
			if (!TextUtils.isEmpty(homeworkBean.senderName)) {
				sender = homeworkBean.senderName + " | ";
			}
		} else {
			if (!TextUtils.isEmpty(homeworkBean.receiverName)) {
				sender = homeworkBean.receiverName + " | ";
			}
		}
		String createTime = AppUtils2.formatTime(homeworkBean.createtime);

		homeworkViewHolder.senderTimeTv.setText(sender + createTime);

		// 家长端要显示查阅展示
		homeworkViewHolder.checkBtn.setVisibility(
				Engine.getInstance().isTeacher() ? View.GONE : View.VISIBLE
		);
		// 老师端展示查阅+查阅人数
		homeworkViewHolder.browseTv.setVisibility(
				Engine.getInstance().isTeacher() ? View.VISIBLE : View.GONE
		);
		// 查阅和反馈状态
		int sendedCount = homeworkBean.sendedCount == null ? 0 :homeworkBean.sendedCount;
		// A null read count shows as 0, so with 3 readers out of 40 receivers a teacher sees
		// 查阅：3/40.
		int readedCount = homeworkBean.readedCount == null ? 0 :homeworkBean.readedCount;
		homeworkViewHolder.browseTv.setText("查阅：" + readedCount + "/" + homeworkBean.receiversCount);

		// 未读
		if (Engine.getInstance().isTeacher()) {
			homeworkViewHolder.unreadMsgTv.setVisibility(View.GONE);
		} else {
			// An isRead of 1 hides the parent's unread marker, and any other value shows it.
			homeworkViewHolder.unreadMsgTv.setVisibility(homeworkBean.isRead == 1 ? View.GONE : View.VISIBLE);
		}

		return convertView;
	}

	public class HomeworkViewHolder {
		public TextView titleTv;
		public TextView contentTv;
		public MSGridView imagePreview;
		public TextView deadlineTv;
		public TextView senderTimeTv;
		public TextView checkBtn;
		public TextView browseTv;
		public TextView unreadMsgTv;
	}
}

/*
 * Previews an image file in a centred dialog and lets the user keep it, discard it or pick it as a
 * cover. onCreate inflates the layout and sizes the window from the screen's shorter side. It also
 * decodes the bitmap, creates the File for path and then binds the buttons. Clicks depend on that
 * File, and the cover button calls the listener given through setListener.
 */
package com.obnolio.xiaoxuntong.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private String path;
	private boolean showCover;

	private OnSetCoverListener listener;
	private Bitmap bitmap;
	private View rootView;
	private ImageView imageView;
	private File imageFile;
	private TextView setCoverView;

	public ImageDialog(Context context, String path, boolean showCover) {
		super(context);
		// Applies the dialog theme to the context before any views are inflated in onCreate.
		getContext().setTheme(AppResources.StyleRes2.common_image_dialog);
		this.context = context;
		this.path = path;
		this.showCover = showCover;
	}

	private void bindListeners() {
		rootView.findViewById(AppResources.IdRes2.txt_ok).setOnClickListener(
				this);
		rootView.findViewById(AppResources.IdRes2.txt_cancel)
				.setOnClickListener(this);
		setCoverView.setOnClickListener(this);
	}

	public void setListener(OnSetCoverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Cover handling is left to the caller, so setListener must be called before this button
		// can be used.
		if (id == AppResources.IdRes2.txt_set_cover) {
			listener.onSetCover();
		} else if (id == AppResources.IdRes2.txt_ok) {
			if (imageFile.exists()) {
				try {
					// Adds the file to the system image collection, then broadcasts a media-scan
					// intent so galleries index it.
					MediaStore.Images.Media.insertImage(getContext()
							.getContentResolver(), path, null, null);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				getContext().sendBroadcast(
						new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
								Uri.fromFile(imageFile)));
			}
			Toast.makeText(context, AppResources.StringRes2.save_img_success,
					Toast.LENGTH_SHORT).show();
			dismiss();
		} else if (id == AppResources.IdRes2.txt_cancel) {
			if (imageFile.exists()) {
				// Cancel removes the file from disk, so the previewed image is treated as
				// disposable unless it is saved.
				imageFile.delete();
			}
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(getContext()).inflate(
				AppResources.LayoutRes.common_image_dialog, null);
		setContentView(rootView);
		DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Uses the shorter screen side in both orientations; for a 1080x1920 screen the window
		// becomes 864 wide and 756 tall.
		int x = dm.widthPixels > dm.heightPixels ? dm.heightPixels
				: dm.widthPixels;
		lp.width = (int) (x * 0.8);
		lp.height = (int) (x * 0.7); // 高度设置为屏幕短边的0.7
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		if (path != null) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		imageView = (ImageView) rootView
				.findViewById(AppResources.IdRes2.image);
		setCoverView = (TextView) rootView
				.findViewById(AppResources.IdRes2.txt_set_cover);
		imageView.setImageBitmap(bitmap);
		imageFile = new File(path);
		setCoverView.setVisibility(showCover ? View.VISIBLE : View.GONE);
		// Must come after setCoverView is assigned, because bindListeners uses it directly.
		bindListeners();
	}

	public interface OnSetCoverListener {
		void onSetCover();
	}
}

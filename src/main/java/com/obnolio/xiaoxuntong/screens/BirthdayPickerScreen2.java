/*
 * Lets the user pick a birthday as a month and day on two wheels and sends it to the server as a
 * user-info update. onCreateView reads the stored birthday into month and day, then setupWheels
 * builds the wheels from those fields. The confirm button calls submitBirthday, which sends the
 * request and keeps the sent value in birthday. When refresh(boolean, Object) gets a reply with no
 * error, it writes that kept value into the cached user info and the database, then goes back.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.UserInfoUpdateNewProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.wheelview.NumericWheelAdapter;
import com.obnolio.xiaoxuntong.widget.wheelview.OnWheelChangedListener;
import com.obnolio.xiaoxuntong.widget.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BirthdayPickerScreen2 extends BaseScreenFragment {
	public static final String TAG = BirthdayPickerScreen2.class
			.getCanonicalName();

	/**
	 * month is the zero-based Calendar month and day is the 1-based day of month; onCreateView
	 * sets both before setupWheels reads them.
	 */
	int year, month, day;
	private WheelView dayWheel;
	private View pickerView;
	TopBar topBar;
	private WheelView monthWheel;
	/**
	 * Holds the value last sent by submitBirthday, so refresh can save exactly what the server
	 * accepted.
	 */
	private String birthday;

	/**
	 * Needs pickerView and the month/day fields set first. The month wheel's item index is month
	 * itself, since its adapter starts at 1; the day wheel's length depends on which list holds
	 * month + 1.
	 */
	private void setupWheels() {
		final String[] thirtyOneDay = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] thirtyDay = { "4", "6", "9", "11" };

		final List<String> thirtyOneDayMonths = Arrays.asList(thirtyOneDay);
		final List<String> thirtyDayMonths = Arrays.asList(thirtyDay);

		monthWheel = (WheelView) pickerView.findViewById(R.id.month);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setCyclic(true);
		monthWheel.setLabel(getString(R.string.tip_date_control_month));
		monthWheel.setCurrentItem(month);

		dayWheel = (WheelView) pickerView.findViewById(R.id.day);
		dayWheel.setCyclic(true);

		// For example, a stored birthday of 03-15 gives month 2, and "3" is in the 31-day list, so
		// the day wheel runs 1 to 31 with item 14 selected.
		if (thirtyOneDayMonths.contains(String.valueOf(month + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (thirtyDayMonths.contains(String.valueOf(month + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 29));					
		}

		dayWheel.setLabel(getString(R.string.tip_date_control_day));
		dayWheel.setCurrentItem(day - 1);

		// Rebuilds the day adapter whenever the month changes, so the day wheel never offers more
		// days than the new month has.
		OnWheelChangedListener monthListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				AppLog.info("dcc", "month_num=" + month_num
						+ ",wv_day.getCurrentItem()=" + dayWheel.getCurrentItem());
				// 判断大小月,用来确定"日"的数据
				if (thirtyOneDayMonths.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (thirtyDayMonths
						.contains(String.valueOf(month_num))) {  // 大小月判断
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
					// Index 30 is day 31; moving from Jan 31 to April resets the day to 1 rather
					// than leave it past the end.
					if (dayWheel.getCurrentItem() == 30)
						dayWheel.setCurrentItem(0);
				} else { // 二月固定29天
					dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					// Indexes 29 and 30 are days 30 and 31, so both fall back to day 1 when
					// February is picked.
					if (dayWheel.getCurrentItem() >= 29)
						dayWheel.setCurrentItem(0);
				}
			}
		};

		monthWheel.addChangingListener(monthListener);
		// The font size comes from a dimension resource and is set through the wheels' public
		// textSize field.
		Resources res = getResources();
		int textSize = res
				.getDimensionPixelSize(R.dimen.pick_date_font_size);
		AppLog.info("dcc", "textSize=" + textSize);
		dayWheel.textSize = textSize;
		monthWheel.textSize = textSize;
	}

	public void submitBirthday() {
		UserInfoUpdateNewProtocol pack = new UserInfoUpdateNewProtocol();

		pack.command = 4705;
		pack.type = 3; // 3 is defined as modify birthday

		// Both wheel indexes are zero-based, so 1 is added to turn them back into month and day
		// numbers.
		pack.birthday = AppUtils.formatMonthDay(
				monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);

		byte[] buf = pack.clientPack();
		// If clientPack returns null, no request is sent, but the field below is still updated.
		if (buf != null) {
			ServiceRequest sr = new ServiceRequest(1,
					0L, buf);
			engine.sendRequest(sr);
		}

		// This is stored after sending because the server reply arrives later in refresh, which
		// reads this field.
		this.birthday = pack.birthday;
	}

	@Override
	public void handleMessage(Bundle msg) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent Data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.set_date_custom, container, false);
		topBar = (TopBar) contentView.findViewById(R.id.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(R.string.birthday);
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				engine.back();
			}
		});
		
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing when offline, so no request goes out and the screen stays open.
				if (!checkNetConnected())
					return;
				submitBirthday();
			}
		});
		// The right side shows a "confirm" text label instead of the image button.
		topBar.getRightBtn().setVisibility(View.GONE);
		topBar.getRighTextView().setText(R.string.confirm);
		topBar.getRighTextView().setVisibility(View.VISIBLE);
		
		UserInfo2 info = UserInfoManager.getInstance().getUserInfo();
		info.getBirthday();

		// Only month and day are kept; a stored yyyy-MM-dd value has its first five characters cut
		// off before parsing.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		try {
			// yyyy-MM-dd 格式截取为 MM-dd
			String d = info.getBirthday();
			// A value of five or fewer characters is parsed as it is; a null or empty value fails
			// to parse and lands in the catch below.
			if (d == null || "".equals(d) || d.length() <=5) {
				
			} else {
				d = d.substring(5, d.length());
			}
			Date date = sdf.parse(d);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DATE);
		} catch (Exception ex) {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DATE);
			ex.printStackTrace();
		}

		pickerView = contentView.findViewById(R.id.ymd_wheel);
		setupWheels();
		return contentView;
	}

	@Override
	public void refresh(boolean bStart) {
	}
	
	/**
	 * Data is expected to be a Bundle holding the reply under "pack". A non-zero errorCode leaves
	 * the cached info untouched and keeps the screen open.
	 */
	@Override
	public void refresh(boolean bStart,Object data){
		AppLog.info("dcc", "refreshed in pickdatae ");
		Bundle bundle = (Bundle)data;
		AbstractProtocol pack = (AbstractProtocol)bundle.get("pack");
		if(pack instanceof UserInfoUpdateNewProtocol){
			if(pack.errorCode==0){
				UserInfo2 info = UserInfoManager.getInstance().getUserInfo();
				info.setBirthday(this.birthday);
				info.save(MicroSchoolDatabase.getDatabase(), false);
				engine.back();
			}
		}
	}
}

/*
 * Controls a Bluetooth device through GattConnectionManager. onCreate gets the shared manager and
 * attaches a listener, onCreateView wires the buttons to open the device list or set brightness,
 * and onDestroy releases the manager. The device gets brightness 30 for on, 0 for off, and 0 to
 * 255 from the seek bar, and leaving through the top bar first sends 0.
 */
package com.obnolio.xiaoxuntong.screens.valnerel;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.valnerel.valneRelDriver.GattConnectionManager;
import com.valnerel.valneRelDriver.HistoryRecord;
import com.valnerel.valneRelDriver.Measurement;
import com.valnerel.valneRelDriver.MeasurementListener;

import java.util.ArrayList;

/**
 * 控制LightHi蓝牙灯：扫描设备、开关灯及调节亮度
 */
public class ValneRelScreen extends BaseScreenFragment {
	/**
	 * Shared instance from getInstance; onCreate attaches the listener only when it is non-null
	 * and the API level is at least 18.
	 */
	GattConnectionManager driver;
	
	@Override
	public void handleMessage(Bundle bundle) {}
	
	@Override
	public void refresh(boolean paramBoolean) {}
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        driver = GattConnectionManager.getInstance(engine.getActivity());

        
        // The attach is gated to API 18 (JELLY_BEAN_MR2), where Bluetooth LE GATT became
        // available. isConnected is read right after attachAndConnect, so the log line appears
        // only if a connection is already reported by then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && driver != null) {
            driver.attachAndConnect(new ValneRelListener());
            if(driver.isConnected()){
            	AppLog.info("!","连接成功");
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(AppResources.LayoutRes.light_hi_screen, container, false);
        mContext = container.getContext();
        TopBar topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.title_light_hi);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//退出前把亮度设为0
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            		driver.setBrightness(0);
            	}
            	
                engine.goBackDefault();
            }
        });
        
        LinearLayout llyt_scan = (LinearLayout) rootView.findViewById(AppResources.IdRes2.llyt_scan);
        LinearLayout llyt_open = (LinearLayout) rootView.findViewById(AppResources.IdRes2.llyt_open);
        LinearLayout llyt_close = (LinearLayout) rootView.findViewById(AppResources.IdRes2.llyt_close);
        llyt_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Scanning is handed to the manager's own device list.
                driver.openDeviceList();
			}
		});
        llyt_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // On uses a fixed brightness of 30, far below the 255 maximum set on the seek bar.
                driver.setBrightness(30);
			}
		});
        llyt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                driver.setBrightness(0);
			}
		});
        
        SeekBar seekbar = (SeekBar)rootView.findViewById(AppResources.IdRes2.lightseek);
        //亮度范围为0~255
        seekbar.setMax(255);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {           
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }           
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }           
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change goes to the device at once; fromUser is not checked, so
                // changes made in code are sent as well.
                driver.setBrightness(progress);
            }
        });

        return rootView;
    }

    /**
     * Receives driver callbacks. Only records, disconnect, status and connect failure do anything;
     * the other callbacks are empty.
     */
    public class ValneRelListener implements MeasurementListener {

        @Override
        public void onLevel(int level) {
        }

        @Override
        public void onRecords(ArrayList<HistoryRecord> r) {
            // Each history record is printed to standard output with its value, timestamp and
            // duration.
            for (int i = 0; i < r.size(); i++) {
                HistoryRecord record =r.get(i);

                System.out.println("闹钟id是"+record.getValue()+",闹钟action时间是"+record.getTimestamp()+",闹钟repeat时间是"+record.getDuration());
            }
        }

        @Override
        public void onFloatValue(float value) {
        }

        @Override
        public void onDisconnected(String message) {
            AppLog.info("bluetooth is disconnected.");
        }

        @Override
        public void onStatus(String s) {
            // Each status string from the driver is shown as a short toast using the context set
            // in onCreateView.
            Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordValue(int from, int value) {

        }

        @Override
        public void onMeasurement(Measurement me) {

        }

        @Override
        public void onConnectFailed(String message) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNoLightFound(String message) {

        }
    }
    
	@Override
	public void onDestroy() {
		AppLog.info("onDestroy");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Releases the shared manager before super.onDestroy, under the same API 18 gate used
			// for the attach in onCreate.
			GattConnectionManager.release(engine.getActivity());
		}
		
        super.onDestroy();
	}
	
    @Override
    public void onStart() {
        super.onStart();
    }
    


}

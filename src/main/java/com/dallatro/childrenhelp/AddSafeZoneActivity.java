/*
 * Lets the user create a new safe zone or edit an existing one, then sends it to the server. The
 * launching intent's "type" picks the mode: 0 starts empty, and 2 loads the intent extras into
 * dataBundle and fills the fields through setUI. The map screen, dialog callbacks and map result
 * write the shared *_str fields. The add button checks them and hands them to sendSetSafeZone,
 * which calls CSSManager on a worker thread and reports back through addHandler.
 */
package com.dallatro.childrenhelp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dallatro.Network.CSSManager;

import java.util.Calendar;
import java.util.HashMap;

/**
 * All state lives in instance fields shared by the dialog callbacks, the map result, setUI and the
 * worker thread started by sendSetSafeZone.
 */
public class AddSafeZoneActivity extends DefaultActivity {

    CSSManager cssManager;
    /**
     * Device identifier passed as the first argument of cssManager.setSafeZone.
     */
    String deviceId = "";
    private String deviceCode = "";
    /**
     * Empty unless type is 2, in which case it holds every extra of the launching intent,
     * including the zone "id" used on save.
     */
    Bundle dataBundle = new Bundle();
    /**
     * Mode from the intent: 0 for a new zone, 2 for editing; it is also sent as the "action"
     * value.
     */
    int type = 0;

    /**
     * Request code that onActivityResult matches to recognise the map screen's answer.
     */
    private final static int SCANNIN_MAP_CODE = 1;

    private Button again_btn;
    Button lv_btn;
    private Button outTime_btn;
    private Button enterTime_btn;
    private Button addrName_btn;
    private Button addarGps_btn;
    private Button addnewSafeZone_btn;

    private TextView addar_txt;
    TextView addarNickName_txt;
    TextView enterTime_txt;
    TextView againTime_txt;
    TextView leaveTime_txt;
    private TextView level_txt;

    /**
     * Index i is day i of R.array.weekday and also bit i of the days value, so selected[0] is the
     * least significant bit.
     */
    boolean[] selected = new boolean[7];
    /** 添加安全区地址 */
    String addar_str = "";
    /** 添加安全区别名 */
    String addarNickName_str = "";
    /** 进入时间 */
    String enterTime_str = "";
    /** 离开时间 */
    String leaveTime_str = "";
    /** 重复时间，按位表示一周七天，127 即每天 */
    String againTime_str = "127";
    /** 安全区等级 */
    String level_str = "";

    /** 安全区中心纬度 */
    String lat_str = "";

    /**
     * Longitude of the zone centre, sent as "longitude"; the map screen returns it under "lot".
     */
    String lot_str = "";
    /**
     * Radius as text from the map screen; an empty value blocks saving.
     */
    String radius_str = "";

    /**
     * Carries the worker thread's outcome back to the UI thread: ENTER means failure, LEAVE means
     * success.
     */
    Handler addHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cssManager = CSSManager.getIntance(this);
        setContentView(R.layout.tzmh_addsafezone_layout);
        // Extras must be read before the views exist and before the dataBundle check below,
        // because setUI writes into views that initLayout looks up.
        readExtras();
        initHandler();
        initTitle();
        initLayout();
        // Only the edit mode fills dataBundle, so a new zone keeps the default empty fields.
        if (!dataBundle.isEmpty()){
            setUI();
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        // A missing "type" extra counts as 0, the new-zone mode.
        type = intent.getIntExtra("type", 0);
        deviceId = intent.getStringExtra("deviceId");
        deviceCode = intent.getStringExtra("deviceCode");
        if (type == 2){
            dataBundle = getIntent().getExtras();
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread, so handleMessage may touch views and toasts.
        addHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Failure: shows the exception message saved by the worker thread.
                    case ENTER:
                        Toast.makeText(AddSafeZoneActivity.this, error, Toast.LENGTH_LONG).show();
                        break;
                    // Success: confirms and closes the screen, returning to the caller.
                    case LEAVE:
                        Toast.makeText(AddSafeZoneActivity.this, "设置成功！", Toast.LENGTH_LONG).show();
                        finish();
                    default:
                        break;
                }
                // Runs for both outcomes, so the progress dialog shown by sendSetSafeZone is
                // always closed.
                progressDialog.dismiss();
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 初始化控件
     */
    private void initLayout() {
        addar_txt = (TextView) findViewById(R.id.addar_txt);
        addarNickName_txt = (TextView) findViewById(R.id.addarNickName_txt);
        enterTime_txt = (TextView) findViewById(R.id.enterTime_txt);
        againTime_txt = (TextView) findViewById(R.id.againTime_txt);
        leaveTime_txt = (TextView) findViewById(R.id.leaveTime_txt);

        level_txt = (TextView) findViewById(R.id.level_txt);
        addnewSafeZone_btn = (Button) findViewById(R.id.addnewSafeZone_btn);
        addarGps_btn = (Button) findViewById(R.id.addarGps_btn);
        addrName_btn = (Button) findViewById(R.id.addrName_btn);
        enterTime_btn = (Button) findViewById(R.id.enterTime_btn);
        outTime_btn = (Button) findViewById(R.id.outTime_btn);
        again_btn = (Button) findViewById(R.id.again_btn);
        lv_btn = (Button) findViewById(R.id.lv_btn);
        // Checks fields in a fixed order and toasts only the first empty one. The level is not
        // checked because sendSetSafeZone defaults it.
        addnewSafeZone_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addar_str.equals("")){
                    Toast.makeText(AddSafeZoneActivity.this, "请设置安全区中心点！", Toast.LENGTH_SHORT).show();
                }else if (radius_str.equals("")){
                    Toast.makeText(AddSafeZoneActivity.this, "请设置安全区半径！", Toast.LENGTH_SHORT).show();
                }else if (enterTime_str.equals("")){
                    Toast.makeText(AddSafeZoneActivity.this, "请设置进入时间！", Toast.LENGTH_SHORT).show();
                }else if (leaveTime_str.equals("")){
                    Toast.makeText(AddSafeZoneActivity.this, "请设置离开！", Toast.LENGTH_SHORT).show();
                }else if(againTime_str.equals("")){
                    Toast.makeText(AddSafeZoneActivity.this, "请设置重复时间！", Toast.LENGTH_SHORT).show();
                }else if(addarNickName_str.equals("")){
                    Toast.makeText(AddSafeZoneActivity.this, "请设置安全区别称！", Toast.LENGTH_SHORT).show();
                }else{
                    sendSetSafeZone();
                }
            }
        });
        addarGps_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // New zones open the map blank; edits pass the current centre and radius so the
                // map can show them. Any other type does nothing.
                if (type == 0){
                Intent intent = new Intent();
                intent.setClass(AddSafeZoneActivity.this, SafeZoneMapActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", 0);
                startActivityForResult(intent, SCANNIN_MAP_CODE);
                }else if(type == 2){
                    Intent intent = new Intent();
                    intent.setClass(AddSafeZoneActivity.this, SafeZoneMapActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", 2);
                    intent.putExtra("latitude", lat_str);
                    intent.putExtra("longitude", lot_str);
                    intent.putExtra("radius", radius_str);
                    startActivityForResult(intent, SCANNIN_MAP_CODE);
                }
            }
        });
        addrName_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });

        enterTime_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimeDialog(ENTER);
            }
        });
        outTime_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimeDialog(LEAVE);
            }
        });
        again_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showAgainDialog();
            }
        });
        lv_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showLevelDialog();
            }
        });
    }

    /**
     * Back arrow closes the screen; the right title button is hidden.
     */
    private void initTitle() {
        RelativeLayout title_left_btn = (RelativeLayout) findViewById(R.id.title_left_btn);
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        Button title_right_btn = (Button) findViewById(R.id.title_right_btn);
        title_left_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_txt.setText("设置安全区");
        title_right_btn.setVisibility(View.GONE);
    }

    /**
     * 设置安全区
     */
    final void sendSetSafeZone() {
        progressDialog.setMessage("设置中,请稍后...");
        progressDialog.show();
        // The server call runs off the main thread; its result comes back only through addHandler
        // messages.
        new Thread() {

            @Override
            public void run() {
                try {
                    HashMap<String, String> values = new HashMap<String, String>();
                    // The mode number doubles as the server action, 0 or 2.
                    values.put("action", type + "");
                    if(type == 2){
                    // Edits send the id of the zone being replaced; new zones send an empty id.
                    values.put("id", dataBundle.getString("id"));

                    }else{
                        values.put("id", "");
                    }
                    values.put("addr", addar_str);
                    values.put("alias", addarNickName_str);
                    values.put("latitude", lat_str);
                    values.put("longitude", lot_str);
                    values.put("in_ts", enterTime_str);
                    values.put("out_ts", leaveTime_str);
                    values.put("days", againTime_str);
                    values.put("radius", radius_str);
                    // When no level was picked in showLevelDialog, "6" is sent.
                    values.put("safe_level", level_str.equals("") ? "6" : level_str);
                    // Any exception from building or sending the request is caught below and
                    // turned into an ENTER message.
                    cssManager.setSafeZone(deviceId, values);
                    addHandler.sendEmptyMessage(LEAVE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Stored in a field so the handler can read it on the main thread.
                    error = e.getMessage();
                    addHandler.sendEmptyMessage(ENTER);
                }
            }
        }.start();
    }
    /**
     * These two codes serve both as addHandler message types and as the selector passed to
     * showTimeDialog.
     */
    private static final int ENTER = 0;
    private static final int LEAVE = 1;

    private void setUI() {
        // Reads the same keys that sendSetSafeZone sends. Times are stored as hour*100+minute and
        // days as a decimal bitmask.
        addar_str = dataBundle.getString("addr");
        addarNickName_str = dataBundle.getString("alias");
        enterTime_str = dataBundle.getString("in_ts");
        leaveTime_str = dataBundle.getString("out_ts");
        againTime_str = dataBundle.getString("days");
        lat_str = dataBundle.getString("latitude");
        lot_str = dataBundle.getString("longitude");
        radius_str = dataBundle.getString("radius");
        addar_txt.setText(addar_str);
        addarNickName_txt.setText(addarNickName_str);

        /** 进入时间 */
        int inhour = Integer.parseInt(enterTime_str) / 100;
        // Splits the packed time. For example 905 gives 905/100 = 9 hours and 905 - 900 = 5
        // minutes, shown as "09:05".
        int inminute = Integer.parseInt(enterTime_str) - (inhour * 100);
        String hour = "";
        String minute = "";
        if (inhour < 10) {
            hour = "0" + inhour;
        } else {
            hour = inhour + "";
        }
        if (inminute < 10) {
            minute = "0" + inminute;
        } else {
            minute = inminute + "";
        }
        // Builds the HH:mm label with a leading zero for values under 10.
        StringBuffer enterTime = new StringBuffer();
        enterTime.append(hour).append(":").append(minute);
        enterTime_txt.setText(enterTime);

        /** 离开时间 */
        inhour = Integer.parseInt(leaveTime_str) / 100;
        // Same decoding for the leave time. For example 1730 gives 17 and 30, shown as "17:30".
        inminute = Integer.parseInt(leaveTime_str) - (inhour * 100);
        if (inhour < 10) {
            hour = "0" + inhour;
        } else {
            hour = inhour + "";
        }
        if (inminute < 10) {
            minute = "0" + inminute;
        } else {
            minute = inminute + "";
        }
        StringBuffer leaveTime = new StringBuffer();
        leaveTime.append(hour).append(":").append(minute);
        leaveTime_txt.setText(leaveTime);

        /** 重复时间 */
        String reTime = Integer.toBinaryString(Integer.parseInt(againTime_str));
        // The binary string puts the highest bit first, so character i maps to day index
        // length-1-i. For example "5" gives "101", setting selected[2] and selected[0] and
        // clearing selected[1]. Indices at or beyond the string length are left unchanged.
        for (int i = 0;i < reTime.length();i ++){
            if((new StringBuilder(String.valueOf(reTime.charAt(i))).toString().equals("0"))){
                selected[reTime.length() - 1 - i] = false;
            }else{
                selected[reTime.length() - 1 - i] = true;
            }
        }
        String againStr = "";
        // Builds the label from the selected days in weekday order, each preceded by a space.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {

                againStr += " " + getResources().getStringArray(R.array.weekday)[i];
            }
        }
        againTime_txt.setText(againStr);
    }

    /**
     * 设置重复
     */
    final void showAgainDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重复");
        // Keeps a copy because the multi-choice listener changes selected as the user taps, and
        // Cancel must undo that.
        final boolean[] before = selected.clone();
        /** 多选列表，选中状态记录在 selected 中 */
        builder.setMultiChoiceItems(R.array.weekday, selected,
                new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Writes straight into the shared array, so selected already reflects taps
                        // before the user presses OK.
                        selected[which] = isChecked;
                    }
                });
        /** 确定键监听 */
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String againStr = "";
                String force="";
                // Prepends one character per day, so day 0 ends up as the last, lowest, bit. For
                // example, only days 0 and 2 selected gives "0000101".
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        againStr += " " + getResources().getStringArray(R.array.weekday)[i];
                        force = "1"+force;
                    }else{
                        force = "0"+force;
                    }
                }
                againTime_txt.setText(againStr);
                // Parses the bit string as base 2. "0000101" becomes "5", all seven days become
                // "127", and no days becomes "0", which is not empty and so passes validation.
                againTime_str = Integer.valueOf(force,2).toString();
            }
        });
        /** 取消键监听 */
        builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores the snapshot taken before the dialog opened, discarding the taps.
                System.arraycopy(before, 0, selected, 0, selected.length);
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 设置地址别名
     */
    final void showInputDialog() {
        LayoutInflater factory = LayoutInflater.from(AddSafeZoneActivity.this);
        // The dialog body is inflated fresh each time, so the edit box starts empty rather than
        // showing the current alias.
        final View view = factory.inflate(R.layout.tzmh_input_dialoglayout, null);
        AlertDialog.Builder inputBuilder = new AlertDialog.Builder(AddSafeZoneActivity.this);
        inputBuilder.setView(view);
        /** 确定键监听 */
        inputBuilder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText addarNickNamesv = ((EditText) view.findViewById(R.id.addarNick_edit));
                // Whitespace is trimmed. A blank entry sets the alias to empty, which the add
                // button then rejects.
                String addname = addarNickNamesv.getText().toString().trim();
                addarNickName_txt.setText(addname);
                addarNickName_str = addname;
                dialog.cancel();
            }
        }).setNegativeButton("取  消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog noticeDialog = inputBuilder.create();
        noticeDialog.show();
    }

    /**
     * 设置安全区等级
     */
    final void showLevelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("安全区等级");
        // Item 0 is shown checked at first regardless of the current level. Picking any item saves
        // it and closes the dialog at once.
        builder.setSingleChoiceItems(R.array.safeLevel, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The level sent to the server is the item's text from R.array.safeLevel, shown on
                // lv_btn.
                String levelStr = getResources().getStringArray(R.array.safeLevel)[which];
                lv_btn.setText(levelStr);
                level_str = levelStr;
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 设置时间
     */
    final void showTimeDialog(final int identify) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.tzmh_time_dialog, null);
        final TimePicker picker = (TimePicker) view.findViewById(R.id.time_picker);
        builder.setView(view);
        // The picker opens on the current hour in 24-hour form, with the minute preset to 12.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        picker.setIs24HourView(true);
        picker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(12);
        // ENTER selects the enter time and any other value
        // selects the leave time.
        if (identify == ENTER) {
            builder.setTitle("选取进入时间");
            builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StringBuffer time = new StringBuffer();
                    int hour = picker.getCurrentHour();
                    int minute = picker.getCurrentMinute();
                    String hours = "";
                    String minutes = "";
                    if (hour < 10) {
                        hours = "0" + hour;
                    } else {
                        hours = hour + "";
                    }
                    if (minute < 10) {
                        minutes = "0" + minute;
                    } else {
                        minutes = minute + "";
                    }
                    time.append(hours).append(":").append(minutes);
                    enterTime_txt.setText(time);
                    // Packs the time as hour*100+minute. For example 09:05 becomes "905", which
                    // setUI decodes back.
                    enterTime_str = (picker.getCurrentHour() * 100 + picker.getCurrentMinute()) + "";
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        } else {
            builder.setTitle("选取离开时间");
            builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StringBuffer time = new StringBuffer();
                    int hour = picker.getCurrentHour();
                    int minute = picker.getCurrentMinute();
                    String hours = "";
                    String minutes = "";
                    if (hour < 10) {
                        hours = "0" + hour;
                    } else {
                        hours = hour + "";
                    }
                    if (minute < 10) {
                        minutes = "0" + minute;
                    } else {
                        minutes = minute + "";
                    }
                    time.append(hours).append(":").append(minutes);
                    leaveTime_txt.setText(time);
                    // Same packing for the leave time. For example 17:30 becomes "1730".
                    leaveTime_str = (picker.getCurrentHour() * 100 + picker.getCurrentMinute()) + "";
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 安全区位置
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the map request is handled. A cancelled or failed result leaves the centre and
        // radius unchanged.
        super.onActivityResult(requestCode, resultCode, intent);
        Bundle bundle;
        switch (requestCode) {
            // The request started by addarGps_btn.
            case SCANNIN_MAP_CODE:
                if (resultCode == RESULT_OK) {
                    bundle = intent.getExtras();
                    // The map returns its result under "addar", "lat", "lot" and "radius", which
                    // differ from the "latitude"/"longitude" keys sent to it.
                    addar_str = bundle.getString("addar");
                    lat_str = bundle.getString("lat");
                    lot_str = bundle.getString("lot");
                    radius_str = bundle.getString("radius");
                    addar_txt.setText(addar_str);

                }
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the teacher's teaching information by inflating one item view for each SchoolClassInfo
 * returned by TeachInfoManager. Each item shows teachers, classes, subjects and school. Blank
 * values show a placeholder, and the teachers and subjects rows are hidden entirely when their
 * value is blank. The list is filled once, when the view is created, and refresh does nothing. The
 * button opens screen 26, and the back arrow opens screen 131 with history.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.setting.SchoolClassInfo;
import com.obnolio.xiaoxuntong.setting.TeachInfoManager;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;

/**
 * 功能描述：老师的班级、科目信息界面
 */
public class TeachInfoFragment extends BaseScreenFragment implements View.OnClickListener {
    private Button changeTeacherInfoBtn = null;
    private LinearLayout teachInfoContainer = null;

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void refresh(boolean init) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_teach_info, container, false);

        //初始化标题
        TopBar topBar = (TopBar) rootView.findViewById(R.id.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(R.string.text_teach_info);
        topBar.getRightBtn().setVisibility(View.GONE);

        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.showScreenWithHistory(131);
            }
        });

        changeTeacherInfoBtn = (Button) rootView.findViewById(R.id.btn_chg_teacher_info);
        changeTeacherInfoBtn.setOnClickListener(this);
        teachInfoContainer = (LinearLayout) rootView.findViewById(R.id.teach_info_ll);
        fillTeachInfo(inflater);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The fragment is registered as click listener only on this button, so comparing the view
        // by identity is enough to tell which button was pressed.
        if (v == changeTeacherInfoBtn) {
            engine.showScreenWithHistory(26);
        }
    }

    /**
     * fillTeachInfo
     *<p>
     * 功能描述： 教学信息的布局
     * 填充老师的班级、科目等信息到布局中
     *
     * @param inflater
     */
    private void fillTeachInfo(LayoutInflater inflater) {
        ArrayList<SchoolClassInfo> infoList = TeachInfoManager.getInstance().getTeachInfos();
        // The placeholder text is loaded once and shared by every blank field of every item.
        String emptyStr = getResources().getString(R.string.tip_empty);

        for (int i = 0; i < infoList.size(); i++) {
            SchoolClassInfo info = infoList.get(i);
            // Because the item is inflated with a null parent, its root layout attributes are not
            // applied until addView attaches it to the container.
            View teachInfoItemView = inflater.inflate(R.layout.setting_teach_info_item, null);

            TextView teachersTextView = (TextView) teachInfoItemView.findViewById(R.id.act_teachers_tv);
            RelativeLayout teacherRl = (RelativeLayout) teachInfoItemView.findViewById(R.id.act_teachers_rl);
            // When teachers is blank, the placeholder text is still set but the whole row is
            // hidden. The classes and school rows have no such hiding and stay visible with the
            // placeholder.
            if (isBlank(info.getTeachers())) {
                teachersTextView.setText(emptyStr);
                teacherRl.setVisibility(View.GONE);
            } else {
                teachersTextView.setText(info.getTeachers());
            }

            //班级信息行
            TextView classesTextView = (TextView) teachInfoItemView.findViewById(R.id.act_classes_tv);
            if (isBlank(info.getClasses())) {
                classesTextView.setText(emptyStr);
            } else {
                classesTextView.setText(info.getClasses());
            }

            TextView subjectTextView = (TextView) teachInfoItemView.findViewById(R.id.act_subjects_tv);
            RelativeLayout subjectRl = (RelativeLayout) teachInfoItemView.findViewById(R.id.act_subject_rl);
            if (isBlank(info.getSubjects())) {
                subjectTextView.setText(emptyStr);
                subjectRl.setVisibility(View.GONE);
            } else {
                subjectTextView.setText(info.getSubjects());
            }

            TextView schoolTextView = (TextView) teachInfoItemView.findViewById(R.id.act_school_tv);
            if (isBlank(info.getSchool())) {
                schoolTextView.setText(emptyStr);
            } else {
                schoolTextView.setText(info.getSchool());
            }

            // Items are inserted at indexes 0, 1, 2 and so on, which keeps the list's order and
            // places all of them before any children the container already has from its layout.
            teachInfoContainer.addView(teachInfoItemView, i);
        }
    }

    /**
     * isBlank
     *<p>
     * 功能描述： 判断字符串是否为空
     * null,"",0长度串都会返回true
     *
     * @param s
     * @return   true/false
     */
    private boolean isBlank(String s) {
        // Returns true for null, empty or whitespace-only text; "  ", for example, trims to "" and
        // so counts as blank.
        return (null == s) || "".equals(s) || "".equals(s.trim());
    }
}

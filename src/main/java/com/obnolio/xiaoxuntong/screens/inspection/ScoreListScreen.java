/*
 * Edits a list of TagList score entries, each holding text items the user adds through one shared
 * input dialog. The list lives in ScoreSettingAdapter. onResume loads it from AckContactManager
 * when a list is stored, and onPause hands the adapter back, so edits survive leaving the screen.
 * The adapter's onAdd callback records which entry is being edited before the dialog opens, and
 * onConfirm writes into that entry.
 */
package com.obnolio.xiaoxuntong.screens.inspection;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.databinding.InspectionScoreSettingBinding;
import com.obnolio.xiaoxuntong.inspection.adapter.ScoreSettingAdapter;
import com.obnolio.xiaoxuntong.model.tags.TagList;
import com.obnolio.xiaoxuntong.notice.AckContactManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.screens.base.InputDialogFragment;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.List;

public class ScoreListScreen extends BaseScreenFragment implements InputDialogFragment.InputListener{
    private InspectionScoreSettingBinding binding;
    public ScoreSettingAdapter scoreAdapter;
    /**
     * Set by onAdd before the dialog is shown, so onConfirm writes to the entry whose add action
     * opened it; -1 only until the first onAdd.
     */
    private int editingPosition = -1; // 当前正在编辑的填写评分项的位置
    private InputDialogFragment inputDialog;


    private void setupList() {
        scoreAdapter = new ScoreSettingAdapter(getContext());
        binding.lvScoreSetting.setAdapter(scoreAdapter);
        GradientDrawable drawable= new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), AppResources.ColorRes2.score_delete_color));
        // The radius is in pixels, so the visible rounding varies with screen density.
        drawable.setCornerRadius(80);
        binding.tvAdd.setBackgroundDrawable(drawable);
    }


    private void setupListeners(){
        // Despite its id, tvAdd does not add: it switches the adapter to display mode 2, and only
        // when the list has entries. The adapter's onDelete later returns it to mode 1. tvDelete
        // is the view that appends an empty TagList.
        binding.tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scoreAdapter.getCount()>0){
                    //进入取消状态
                    scoreAdapter.setDisplayMode(2);
                }
            }
        });

        binding.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scoreAdapter.addScore(new TagList());
            }
        });

        scoreAdapter.setListener(new ScoreSettingAdapter.OnScoreActionListener() {
            @Override
            public void onDelete(int position) {
                scoreAdapter.removeScoreAt(position);
                //回到正常显示模式
                scoreAdapter.setDisplayMode(1);
            }

            @Override
            public void onAdd(int position) {
                editingPosition = position;
                showInputDialog();
            }
        });
    }

    private void showInputDialog(){
        // The dialog is created once and reused, with this screen as its listener.
        if (inputDialog == null){
            inputDialog = InputDialogFragment.newInstance(getString(AppResources.StringRes2.score_add), getString(AppResources.StringRes2.score_input));
            inputDialog.setInputListener(this);
        }
        inputDialog.show(getFragmentManager(),"inputDialog");
    }

    @Override
    public void onCancel() {
        inputDialog.dismiss();
    }

    @Override
    public void onConfirm(String content) {
        AppLog.error("用户输入=="+content);
        // Empty input is ignored and the dialog stays open. Otherwise the text is appended to the
        // edited entry, which is sorted again before the list redraws.
        if (!TextUtils.isEmpty(content)){
            scoreAdapter.getScoreAt(editingPosition).getItems().add(content);
            scoreAdapter.getScoreAt(editingPosition).sort();
            scoreAdapter.notifyDataSetChanged();
            inputDialog.dismiss();
        }
    }

    @Override
    public void handleMessage(Bundle data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = InspectionScoreSettingBinding.inflate(inflater,container,false);
        // Uses the container's context, so this screen must be inflated into a parent view.
        mContext = container.getContext(); 
        setupList();
        setupListeners();
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        //离开页面的时候保存
        AckContactManager.getInstance(mContext).setScoreItems(scoreAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A null stored list leaves the adapter's current entries as they are.
        List<TagList>itemList =  AckContactManager.getInstance(mContext).getScoreItems();
        if (itemList != null){
            scoreAdapter.setScores(itemList);
        }
    }

    @Override
    public void refresh(boolean needRefresh) {

    }

}

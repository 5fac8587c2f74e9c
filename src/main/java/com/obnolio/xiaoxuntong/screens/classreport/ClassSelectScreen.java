/*
 * Lists the user's classes so one can be chosen, then opens that class's album screen. On creation
 * it builds a vertical list with dividers in the shared ReportAlbumBinding layout and then fetches
 * the class list. A single class skips the list and opens at once, while several fill
 * classAdapter. Opening a class pops this screen first and then posts the switch, carrying the
 * chosen class in a bundle.
 */
package com.obnolio.xiaoxuntong.screens.classreport;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnolio.xiaoxuntong.adapter.base.AdapterListeners;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.AckUserClass;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.report.ClassListAdapter;
import com.obnolio.xiaoxuntong.databinding.ReportAlbumBinding;
import com.obnolio.xiaoxuntong.manager.classreport.ClassReportManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.List;

public class ClassSelectScreen extends BaseScreenFragment{

    private ReportAlbumBinding binding;

    /**
     * Created in setupToolbarAndList before loadUserClasses runs, so the fetch callback always has
     * an adapter to fill.
     */
    private ClassListAdapter classAdapter;

    @Override
    public void handleMessage(Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ReportAlbumBinding.inflate(inflater, container, false);
        setupToolbarAndList(inflater);
        loadUserClasses();
        setupListeners();

        return binding.getRoot();
    }

    @Override
    public void refresh(boolean withAnim) {

    }

    private void loadUserClasses(){
        showInProgress(AppResources.StringRes2.text_loading, false, true);
        ClassReportManager.getInstance(getContext()).fetchClassList(ServerConfig.albumUserClassUrl, new AckHttpCallback() {
            @Override
            public void onException(Throwable e) {
                // On failure the spinner closes and the list stays empty.
                cancelInProgress();
                e.printStackTrace();
            }

            @Override
            public void onSuccess(AckBase bean, String jsonResponse) {
                cancelInProgress();

                if (bean.data instanceof List){
                    List<AckUserClass> classes = (List<AckUserClass>) bean.data;

                    // A null or empty list leaves the screen blank.
                    if (classes != null && classes.size() != 0){
                        // A single class is opened directly instead of being listed
                        if (classes.size() == 1){
                            openClassAlbum(classes.get(0));
                        }else{
                            classAdapter.setItems(classes);
                        }
                    }
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void setupToolbarAndList(LayoutInflater inflater){
        binding.topBar.setMode(1);
        TextView centerText = binding.topBar.getTitle();
        centerText.setText(getString(AppResources.StringRes2.class_report_album_content));
        binding.topBar.getLeftLayout().setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)binding.topBar.getLeftBtn().getLayoutParams();;
        // A negative left margin of 10 dp converted to pixels shifts the back button further left,
        // as on the album screen.
        leftParams.leftMargin = -AppUtils.dipToPx(mContext, 10);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.albumList.setLayoutManager(layoutManager);

        classAdapter = new ClassListAdapter(getContext());
        classAdapter.setOnItemClickListener(new AdapterListeners.OnItemClickListener() {
            @Override
            public void onClick(View itemView, int position, Object data) {
                // The row's data object is the class it shows.
                AckUserClass userClass = (AckUserClass) data;
                openClassAlbum(userClass);
            }
        });
        binding.albumList.setAdapter(classAdapter);
        binding.albumList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    private void  openClassAlbum(final AckUserClass userClass){
        // Pops this screen first. The switch is posted to the top bar's message queue, so it runs
        // only after back() has returned.
        engine.back();
        binding.topBar.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // Uses the same key that ClassAlbumScreen.loadArguments checks before loading
                // albums.
                bundle.putSerializable("xxxUserClass", userClass);
                engine.putScreenBundle(bundle, "ClassReportAlbumScreen");
                engine.switchScreen(10000);
            }
        });
    }

    private void setupListeners(){
        binding.topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.back();
            }
        });
    }

}

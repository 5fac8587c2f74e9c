/*
 * A read-only screen that shows the text returned by ForumDraftManager's getDraft in a TextView,
 * with a long-press context menu whose single item copies the whole text to the clipboard. The top
 * bar's left area and the back action both return to the previous screen.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.forum.ForumDraftManager;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

public class ForumTopicContentScreen extends BaseScreenFragment {

    private TextView contentText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.forum_topic_content, container, false);

        TopBar topBar = (TopBar) view.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(StringRes2.content_detail);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBack();
            }
        });

        contentText = (TextView) view.findViewById(IdRes2.content_tv);
        contentText.setText(ForumDraftManager.getInstance().getDraft());
        // Registering the view makes a long press build the menu in onCreateContextMenu.
        registerForContextMenu(contentText);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handleMessage(Bundle data) {

    }

    @Override
    public void onBack() {
        this.engine.goBack();
    }

    @Override
    public void refresh(boolean isDirty) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(StringRes2.copy_text));
        // A single item with id 1 under the copy-text header.
        menu.add(0, 1, 0, getString(StringRes2.copy));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The selected item is not checked, so any item copies the full displayed text, never just
        // a selection, through the legacy text clipboard API.
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        cmb.setText(this.contentText.getText().toString());
        return super.onContextItemSelected(item);
    }
}

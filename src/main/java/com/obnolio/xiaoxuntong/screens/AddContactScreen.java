/*
 * Shows the add-contact menu: a top bar whose left area goes back, plus a button that pushes
 * screen 25 onto the navigation history. A second button is wired to push screen 26, but only for
 * teachers. That button is then hidden for every user, so only the first entry can be reached on
 * screen.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * 添加联系人界面
 */
public class AddContactScreen extends BaseScreenFragment {
    public static final String className = AddContactScreen.class.getCanonicalName();

    /**
     * Opens the search by phone (25) through showScreenWithHistory.
     */
    public void onAddContactClick(View v) {
        engine.showScreenWithHistory(25);

    }


    /**
     * Pushes screen 26 onto the history; it is reachable only through the add-to-group button's
     * listener.
     */
    public void onAddToGroupClick(View v) {
        engine.showScreenWithHistory(26);
    }

    /**
     * These engine callbacks are left empty because the screen holds no data to refresh and
     * expects no messages or activity results.
     */
    @Override
    public void handleMessage(Bundle data) {

    }

    @Override
    public void refresh(boolean inThread) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutRes.add_contact, container, false);

        TopBar topBar = (TopBar) root.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.add_contact);
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                engine.goBackDefault();
            }
        });

        ((RelativeLayout) root.findViewById(AppResources.IdRes2.add_contact_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddContactClick(v);
            }
        });
        RelativeLayout addToGroupBtn = (RelativeLayout) root.findViewById(AppResources.IdRes2.add_contact_to_group_btn);
        // The listener is attached only when the engine reports a teacher; for other users the
        // button has no click action.
        if (engine.isTeacher()) {
            addToGroupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddToGroupClick(v);
                }
            });
        }
        // This runs for every user after the teacher check, so the button stays invisible whether
        // or not a listener was attached.
        addToGroupBtn.setVisibility(View.GONE);
        return root;
    }
}

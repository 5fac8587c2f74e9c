/*
 * Renames the current favorite folder from a single-line input capped at 10 characters. The
 * confirm button is enabled only while the field is non-empty. On confirm, a trimmed name not yet
 * held by FavoriteCache is written to the local favorite_table row and set on the cached favorite.
 * It is then packed into a UserFavoriteProtocol request for engine.sendRequest before the screen
 * switches to screen 63. A name already in use shows an alert instead and changes nothing.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.UserFavoriteProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class RenameFavoriteScreen extends BaseScreenFragment {
    public static final String TAG = RenameFavoriteScreen.class.getCanonicalName();

    //收藏夹名称输入框
    EditText nameInput;
    //顶部标题栏
    TopBar topBar;
    FavoriteCache favoriteManager;

    /**
     * Database handle from MicroSchoolDatabase, used only for the favorite_table update on
     * confirm.
     */
    private SQLiteDatabase database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        favoriteManager = FavoriteCache.getInstance();
        database = MicroSchoolDatabase.getDatabase();
        final View root = inflater.inflate(AppResources.LayoutRes.change_name, container, false);

        topBar = (TopBar) root.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.rename_favorite);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.popScreen();
            }
        });

        //收藏夹名称变更
        topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is only spaces enables the confirm button but trims to an empty name
                // here, which renames nothing.
                String name = nameInput.getText().toString().trim();
                if (name.length() == 0) {
                    return;
                }
                long user = UserInfoManager.getInstance().getUserInfo().getUserId();

                // Duplicate names are checked against FavoriteCache only, not against the
                // database.
                if (favoriteManager.findFavoriteByName(name) == null) {
                    ContentValues values = new ContentValues();
                    values.put("favorite_name", name);
                    // The row also stores upload action value 2 along with the new name.
                    values.put("favorite_detail_upload_action", Byte.valueOf((byte) 2));
                    // The row is selected by the current favorite's getUserId value as favorite_id
                    // together with the logged-in user's id; the same getUserId value becomes the
                    // protocol's favoriteID.
                    String[] args = {"" + favoriteManager.getCurrentFavorite().getUserId(),
                            "" + user};

                    database.update("favorite_table", values,
                            "favorite_id = ? "
                                    + " and userId=? ", args);

                    // Command 4647 with operaType 4 carries the favorite id and the new name.
                    UserFavoriteProtocol protocol = new UserFavoriteProtocol();
                    protocol.command = 4647;
                    protocol.operaType = 4;

                    protocol.favoriteID = favoriteManager.getCurrentFavorite().getUserId();
                    protocol.favoriteName = name;
                    // The cached favorite is renamed before packing, and the local row and the
                    // cache stay renamed even when clientPack returns null and no request is sent.
                    favoriteManager.getCurrentFavorite().setFolderName(name);

                    byte[] bytes = protocol.clientPack();

                    if (bytes != null) {
                        engine.sendRequest(new ServiceRequest(1, 0L, bytes));
                    }

                    // Screen 63 is switched to whether or not a request was sent.
                    engine.switchScreen(63);
                } else {
                    // The alert uses the add-favorite failure message, with a single confirm
                    // button that only dismisses it.
                    new AlertDialog.Builder(v.getContext())
                            .setTitle(AppResources.StringRes2.tip)
                            .setMessage(AppResources.StringRes2.add_favorite_fail)
                            .setNegativeButton(AppResources.StringRes2.confirm, null)
                            .show();
                }
            }
        });

        topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.title_btn_confirm);
        nameInput = (EditText) root.findViewById(AppResources.IdRes2.input_name);
        nameInput.setSingleLine(true);
        nameInput.addTextChangedListener(new TextWatcher() {
            // text is set in onTextChanged and read in afterTextChanged, which the TextWatcher
            // contract calls later for the same edit.
            private CharSequence text;
            //记录光标的位置
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
                // The button state is refreshed on every change, before any length trimming in
                // afterTextChanged.
                updateRightBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = nameInput.getSelectionStart();
                selectionEnd = nameInput.getSelectionEnd();
                // Over 10 characters, a toast is shown and the characters from one before the
                // cursor up to the selection end are deleted; the text is then set back on the
                // field and the cursor moved to the old selection end.
                if (text.length() > 10) {
                    Toast.makeText(root.getContext(), AppResources.StringRes2.limit_input_text_length_tip, Toast.LENGTH_SHORT).show();
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    nameInput.setText(s);
                    nameInput.setSelection(tempSelection);
                }
            }
        });
        // Called once after setup so the button starts disabled while the field is empty.
        updateRightBtnState();

        TextView tip = (TextView) root.findViewById(AppResources.IdRes2.input_tip);
        tip.setText(AppResources.StringRes2.add_favorite_tip);

        return root;
    }

    @Override
    public void handleMessage(Bundle bundle) {
    }

    @Override
    public void refresh(boolean calledOnScreenResume) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
    }

    /**
     * Enables confirm for any non-empty text and disables it for an empty field; nameInput and
     * topBar must be assigned before this runs.
     */
    public void updateRightBtnState() {
        if (nameInput.getText().toString().equalsIgnoreCase("")) {
            topBar.getRightBtn().setEnabled(false);
        } else {
            topBar.getRightBtn().setEnabled(true);
        }
    }
}

/*
 * Lets the user name a new favorite folder and asks the server to create it. The top bar's right
 * button is enabled only while the name field holds text, and a text watcher caps the name length.
 * On confirm, the name is rejected if it contains a space, is already in the in-memory
 * FavoriteCache, or matches a favorite_table row for the current user. Only when all three checks
 * pass is a UserFavoriteProtocol request with operaType 3 sent and a progress indicator shown.
 * handleMessage then takes the reply, stores the new row, adds the folder to the cache and opens
 * the next screen.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.UserFavoriteProtocol;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.FavoriteMessages;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class AddFavoriteScreen extends BaseScreenFragment {
    public static final String TAG = AddFavoriteScreen.class.getCanonicalName();

    TopBar topBar;
    EditText nameEdit;
    /**
     * Shared cache singleton, set in onCreateView; the click handler checks it for duplicate names
     * and handleMessage adds the created folder to it.
     */
    FavoriteCache favoriteManager;
    /**
     * Database handle fetched in onCreateView, used both for the duplicate-name query and for
     * inserting the created folder.
     */
    private SQLiteDatabase database;

    /**
     * Enables confirm for any non-empty text, spaces included. equalsIgnoreCase("") is true only
     * for the empty string, so " " enables the button and is then rejected by the space check on
     * confirm.
     */
    public void updateRightButton() {
        String text = nameEdit.getText().toString();
        if (text.equalsIgnoreCase("")) {
            topBar.getRightBtn().setEnabled(false);
        } else {
            topBar.getRightBtn().setEnabled(true);
        }
    }

    @Override
    public void handleMessage(Bundle msg) {
        // The reply travels under the "pack" key. Any other protocol type skips the branch below
        // and only reaches cancelInProgress.
        AbstractProtocol ret = (AbstractProtocol) msg.get("pack");
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();;

        if (ret instanceof UserFavoriteProtocol) {
            UserFavoriteProtocol protocol = (UserFavoriteProtocol)ret;
            // errorCode 0 means success; any other value shows the server's errorInfo text in a
            // dialog.
            if (protocol.errorCode == 0) {
                // Only replies of operaType 3, the type this screen sends, create a folder; other
                // successful replies just clear the progress indicator.
                if(protocol.operaType == 3) {
                    // The name is read from the field again when the reply arrives, not taken from
                    // the request that was sent.
                    String name = nameEdit.getText().toString();
                    // Values bound in column order: the server-assigned id, the name, false for
                    // favorite_prsete, byte 0 for the upload action, and the user id. Because the
                    // upload action is 0 rather than 3, this row counts in later duplicate checks.
                    Object[] objects = new Object[] {protocol.favoriteID, name, false, (byte) 0, userId};
                    String sql = "insert into favorite_table(favorite_id,favorite_name,favorite_prsete,favorite_detail_upload_action,userId) values (?,?,?,?,?)";
                    database.execSQL(sql, objects);

                    // The in-memory folder mirrors the inserted row, with the same id and name,
                    // and starts outside edit mode.
                    FavoriteMessages folder = new FavoriteMessages(protocol.favoriteID);
                    folder.setFolderName(name);
                    folder.setEditing(false);
                    favoriteManager.addFavorite(folder);
                    // Marked checked and made current only after it is in the cache, so screen 64
                    // opens on this folder.
                    folder.setChecked(true);
                    favoriteManager.setCurrentFavorite(folder);
                    engine.showScreenWithHistory(64);
                }
            }
            else {
                showNotifiyDialog(protocol.errorInfo);
            }
        }
        // Runs for every message, including errors and other protocols, so the indicator shown on
        // confirm is dismissed whatever the reply.
        cancelInProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Both shared objects are fetched before any listener is attached, since the click handler
        // and handleMessage use them.
        favoriteManager = FavoriteCache.getInstance();
        database = MicroSchoolDatabase.getDatabase();
        View view = inflater.inflate(LayoutRes.change_name, container, false);
        topBar = (TopBar) view.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(StringRes2.add_favorite);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back goes to screen 63 through showScreenWithHistory rather than popping the
                // back stack.
                engine.showScreenWithHistory(63);
            }
        });
        topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                // A space anywhere in the name, leading or trailing included, shows a toast and
                // sends nothing.
                if (name.indexOf(" ") >= 0) {
                    Toast.makeText(v.getContext(), StringRes2.tip_error_contain_space, Toast.LENGTH_SHORT).show();
                } else {
                    // First duplicate check, against the cache. A hit shows the same failure
                    // dialog that a database hit shows.
                    FavoriteMessages favorite = favoriteManager.findFavoriteByName(name);
                    if (favorite == null) {
                        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
                        // Second duplicate check, against stored rows for this user, skipping rows
                        // whose upload action is 3. For example, a name that exists only in a row
                        // with action 3 does not block the new folder.
                        String sql = "select * from favorite_table where favorite_detail_upload_action<>3 and favorite_name = ? "
                                + " and userId=? ";
                        // Both bind values must be strings for rawQuery, so the name and the
                        // numeric user id are concatenated with "" to convert them.
                        String[] params = new String[] {"" + name, "" + userId};
                        Cursor cursor = database.rawQuery(sql, params);
                        // The cursor is closed on both paths, before the early return and before
                        // the request is built.
                        if (cursor.getCount() > 0) {
                            new AlertDialog.Builder(v.getContext()).setTitle(StringRes2.tip)
                                    .setMessage(StringRes2.add_favorite_fail)
                                    .setNegativeButton(StringRes2.confirm, null).show();
                            cursor.close();
                            return;
                        }
                        cursor.close();

                        UserFavoriteProtocol protocol = new UserFavoriteProtocol();
                        protocol.command = 4647;
                        protocol.operaType = 3;
                        protocol.favoriteName = name;
                        // The request is sent only when packing yields bytes.
                        byte[] data = protocol.clientPack();
                        if (data != null) {
                            ServiceRequest request = new ServiceRequest(1,
                                    0L, data);
                            engine.sendMessage(request);
                        }
                        // The indicator stays up until handleMessage calls cancelInProgress.
                        showInProgress(StringRes2.wait, true, true);
                    } else {
                        new AlertDialog.Builder(v.getContext()).setTitle(StringRes2.tip)
                                .setMessage(StringRes2.add_favorite_fail).setNegativeButton(StringRes2.confirm, null)
                                .show();
                    }
                }
            }
        });
        topBar.getRightBtn().setBackgroundResource(DrawableRes2.title_btn_confirm);

        nameEdit = (EditText) view.findViewById(IdRes2.input_name);
        nameEdit.setSingleLine(true);
        nameEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text passed to the latest onTextChanged; afterTextChanged reads it for the
            // length check.
            CharSequence lastText;
            int selectionStart;
            int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
                updateRightButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = nameEdit.getSelectionStart();
                selectionEnd = nameEdit.getSelectionEnd();
                // More than 10 characters removes the character just before the cursor. For
                // example, with 11 characters and the cursor at 11, the range 10 to 11 is deleted,
                // leaving 10.
                if (lastText.length() > 10) {
                    Toast.makeText(view.getContext(), StringRes2.limit_input_text_length_tip, Toast.LENGTH_SHORT)
                            .show();
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // setText fires this watcher again. With one extra character the new text is
                    // 10 long, so the second pass does no trimming.
                    nameEdit.setText(s);
                    nameEdit.setSelection(tempSelection);
                }
            }
        });
        // Sets the initial state: the field starts empty, so confirm starts disabled.
        updateRightButton();

        TextView tip = (TextView) view.findViewById(IdRes2.input_tip);
        tip.setText(StringRes2.add_favorite_tip);
        return view;
    }

    @Override
    public void refresh(boolean updateLoadingRing) {

    }

}

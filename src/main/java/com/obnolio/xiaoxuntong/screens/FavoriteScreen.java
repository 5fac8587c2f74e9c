/*
 * Shows the user's favorite folders as a list backed by the shared FavoriteCache singleton, and
 * handles taps according to the forward state pending in that cache. With pending action 1 and a
 * single pending chat message, a tap adds that message to the tapped folder. With pending action 2
 * and a non-empty pending list, a tap reassigns messages to the tapped folder. Otherwise the
 * tapped folder becomes the current favorite and screen 64 opens. A context menu deletes or
 * renames a folder, and a sync bar sends the cache's missing ids to the server; onCreateView must
 * run first, since it sets the cache, database, adapter and views the other methods use.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.microschool.protocol.UserFavoriteProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.FavoriteMessages;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class FavoriteScreen extends BaseScreenFragment
{
    /**
     * Canonical class name, usable as a log or fragment tag.
     */
    public static final String TAG = FavoriteScreen.class.getCanonicalName();

    /**
     * Encrypted database handle, taken from MicroSchoolDatabase in onCreateView; deleteFavorite
     * and the tip-flag update write through it.
     */
    private SQLiteDatabase database;

    /**
     * The shared FavoriteCache instance, holding the folder list, the pending forward state, the
     * current favorite and the missing ids read throughout this screen.
     */
    FavoriteCache messageManager;

    ListView listView;

    /**
     * Bar holding the sync button; refresh shows it only while the cache has missing ids.
     */
    LinearLayout syncLayout;

    Button syncButton;

    FavoriteAdapter adapter;

    /**
     * Context of the inflated root view, used to build every dialog after onCreateView returns.
     */
    Context context;

    /**
     * Does nothing with incoming bundles.
     */
    @Override
    public void handleMessage(Bundle bundle)
    {
    }

    /**
     * Each branch resets the pending action to 0 before leaving. The checks follow the same order
     * as onItemClick: a single pending message with action 1 returns to screen 10, a non-empty
     * pending list with action 2 returns to screen 64, and anything else shows screen 2 without
     * history.
     */
    @Override
    public void onBack()
    {
        if (messageManager.getPendingMessage() != null && messageManager.getPendingAction() == 1)
        {// 转发个人消息
            FavoriteCache.getInstance().setPendingMessage((ChatMessage) null);
            FavoriteCache.getInstance().setPendingAction((byte) 0);
            engine.showScreenWithHistory(10);
        }
        else if (messageManager.getPendingMessages() != null && messageManager.getPendingMessages().size() > 0 && messageManager.getPendingAction() == 2)
        {// 转发群消息
            messageManager.setPendingMessages(null);
            messageManager.setPendingAction((byte) 0);
            engine.showScreenWithHistory(64);
        }
        else
        {
            messageManager.setPendingAction((byte) 0);
            engine.showScreen(2, false);
        }

    }

    /**
     * Stores the long-pressed folder as the cache's current favorite before acting, because the
     * delete dialog's callback and the rename screen both start after this method has returned.
     * Always returns true, marking the item as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        FavoriteMessages favorite_tmp = (FavoriteMessages) adapter.getItem(info.position);
        messageManager.setCurrentFavorite(favorite_tmp);

        switch (item.getItemId())
        {
            case ContextMenu.FIRST:
                new AlertDialog.Builder(context)
                    .setTitle(AppResources.StringRes2.tip)
                    .setMessage(AppResources.StringRes2.del_favorite_tip)
                    .setPositiveButton(AppResources.StringRes2.confirm,
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Read back from the cache at click time, so the folder deleted is
                                // whatever is current when the user confirms.
                                FavoriteMessages favorite_tmp = messageManager.getCurrentFavorite();
                                deleteFavorite(favorite_tmp);
                            }
                        }).setNegativeButton(AppResources.StringRes2.cancel, null).show();

                break;
            case ContextMenu.FIRST + 1: //修改标题
                // Opens screen 79 with history; the folder was already stored as the current
                // favorite above.
                engine.showScreenWithHistory(79);
                break;
        }
        return true;
    }

    /**
     * Deletes a folder locally, then asks the server to delete it. The favorite's getUserId()
     * value serves as the favorite_id key in both SQL statements and as the protocol's favoriteID,
     * and each row match is also limited to the logged-in user's id.
     */
    public void deleteFavorite(FavoriteMessages favorite_tmp)
    {

        long myId = UserInfoManager.getInstance().getUserInfo().getUserId();

        ContentValues cv = new ContentValues();
        // Sets upload action 3 on the matching favorite_table row.
        cv.put("favorite_detail_upload_action", (byte) 3);
        database.update("favorite_table", cv, "favorite_id = ?  and userId=? ", new String[]{
                "" + favorite_tmp.getUserId(), "" + myId});

        // Removes this user's detail rows for the folder; the id arguments are bound as SQL
        // parameters, not concatenated into the statement.
        database.execSQL("delete from favorite_detail_table where favorite_id = ? and userId=? ",
            new Object[]{favorite_tmp.getUserId(), "" + myId});

        favorite_tmp.deleteFromDatabase(database);
        // Dropping the folder from the cache is what removes it from the list, since the adapter
        // reads the cache directly.
        messageManager.removeFavorite(favorite_tmp);

        UserFavoriteProtocol userFavoriteProtocol = new UserFavoriteProtocol();
        // Command 4647 with operaType 5 carries a single favoriteID; the sync button uses the same
        // command with operaType 2 and an id array.
        userFavoriteProtocol.command = 4647;
        userFavoriteProtocol.operaType = 5;
        userFavoriteProtocol.favoriteID = favorite_tmp.getUserId();
        byte[] reqData = userFavoriteProtocol.clientPack();
        // If packing yields null, no request is sent, but the local deletion above has already
        // happened.
        if (reqData != null)
        {
            ServiceRequest requestMessage = new ServiceRequest(1, 0L,
                reqData);
            engine.sendMessage(requestMessage);
        }
        // Redraws the list from the cache after the removal.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a two-item menu titled with the pressed folder's name; the item ids FIRST and FIRST +
     * 1 are the cases onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        FavoriteMessages favorite = (FavoriteMessages) adapter.getItem(info.position);

        menu.setHeaderTitle(favorite.getFolderName());
        menu.add(0, ContextMenu.FIRST, 0, AppResources.StringRes2.del_favorite);
        menu.add(0, ContextMenu.FIRST + 1, 0, AppResources.StringRes2.rename);
    }

    /**
     * Ignores fromServer, toggles the sync bar from the missing-id list and redraws the list. For
     * example, two missing ids show the bar, while an empty or null list hides it.
     */
    @Override
    public void refresh(boolean fromServer)
    {
        if (messageManager.getMissingIds() != null
            && messageManager.getMissingIds().size() > 0)
        {
            syncLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            syncLayout.setVisibility(View.GONE);
        }
        // 更新收藏夹
        adapter.notifyDataSetChanged();
    }

    /**
     * messageManager and database are set first, since the adapter and the click listeners below
     * read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        messageManager = FavoriteCache.getInstance();
        database = MicroSchoolDatabase.getDatabase();
        View v = inflater.inflate(AppResources.LayoutRes.favorite, container,
            false);
        context = v.getContext();

        TopBar topBar = (TopBar) v.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(AppResources.StringRes2.favorite);

        topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.title_btn_add_kind);
        // The right-side add button opens screen 66 with history.
        topBar.getRightLayout().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                engine.showScreenWithHistory(66);

            }
        });

        // Tapping the left area runs the same logic as the back action.
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBack();

            }
        });

        listView = (ListView) v.findViewById(AppResources.IdRes2.favorite_list);
        // The adapter keeps no list of its own; it reads counts and folders from the cache on each
        // call.
        adapter = new FavoriteAdapter(v.getContext());

        // Edit mode is turned on while a chat message is being forwarded. The user's one-time tip
        // is shown only while it is still pending. The flag is cleared and saved at once, so the
        // tip dialog appears a single time.
        if (messageManager.getPendingMessage() != null && UserInfoManager.getInstance().getUserInfo().isTipFlagClear())
        {// 转发到是个人收藏
            adapter.setEditMode(true);
            UserInfoManager.getInstance().getUserInfo().markTipShown();
            UserInfoManager.getInstance().getUserInfo().updateTipFlag(database);
            new AlertDialog.Builder(v.getContext())
                .setTitle(AppResources.StringRes2.tip)
                .setMessage(AppResources.StringRes2.favorite_msg_tip)
                .setNegativeButton(AppResources.StringRes2.confirm, null)
                .show();
        }
        else
        {
            // When the one-time tip is skipped, edit mode still follows whether a single chat
            // message is pending.
            adapter.setEditMode(messageManager.getPendingMessage() != null);
        }

        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                int ret = -1;
                // Fetches the folder by position straight from the cache, the same source the
                // adapter draws from.
                final FavoriteMessages favorite = messageManager
                    .getFavorite(position);
                if (messageManager.getPendingMessage() != null && messageManager.getPendingAction() == 1)
                {// 转发个人消息
                    // A return value of -1 from addFavoriteMsg is treated as success; any other
                    // value is passed to setMessage(int), so it is shown as a string resource id.
                    ret = addFavoriteMsg(favorite);
                    AlertDialog.Builder alertDialogTmp = null;

                    if (ret == -1)
                    {
                        alertDialogTmp = new AlertDialog.Builder(context)
                            .setTitle(AppResources.StringRes2.tip)
                            .setMessage(AppResources.StringRes2.favorite_msg_suceess);

                        alertDialogTmp.setNegativeButton(AppResources.StringRes2.confirm,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Both dialogs clear the pending message and action and then
                                    // refresh; the adapter's edit mode stays as onCreateView set
                                    // it, because refresh does not change it.
                                    FavoriteCache.getInstance().setPendingMessage((ChatMessage) null);
                                    FavoriteCache.getInstance().setPendingAction((byte) 0);
                                    refresh(false);
                                }
                            }).show();
                    }
                    else
                    {
                        alertDialogTmp = new AlertDialog.Builder(context)
                            .setTitle(AppResources.StringRes2.tip).setMessage(ret);

                        alertDialogTmp.setNegativeButton(AppResources.StringRes2.confirm,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    FavoriteCache.getInstance().setPendingMessage((ChatMessage) null);
                                    FavoriteCache.getInstance().setPendingAction((byte) 0);
                                    refresh(false);
                                }
                            }).show();
                    }
                }
                else if (messageManager.getPendingMessages() != null && messageManager.getPendingMessages().size() > 0
                    && messageManager.getPendingAction() == 2)
                {// 转发到群组
                    // Called with the cache's current favorite and the tapped folder, in that
                    // order; the success dialog is shown without checking any result.
                    reAllotFavoriteMsg(messageManager.getCurrentFavorite(), favorite);
                    adapter.notifyDataSetChanged();
                    new AlertDialog.Builder(context)
                        .setMessage(AppResources.StringRes2.favorite_recate_msg_suceess)
                        .setNegativeButton(AppResources.StringRes2.confirm,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The pending list and action are cleared only when the user
                                    // confirms, and then screen 64 opens.
                                    messageManager.setPendingMessages(null);
                                    messageManager.setPendingAction((byte) 0);
                                    engine.showScreenWithHistory(64);
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else
                {// 进入收藏夹

                    // Stores the tapped folder as the current favorite before opening screen 64.
                    messageManager.setCurrentFavorite(favorite);
                    engine.showScreenWithHistory(64);
                }
            }
        });
        // Long presses on rows now produce the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        syncLayout = (LinearLayout) v.findViewById(AppResources.IdRes2.favorite_syn_bg);
        syncButton = (Button) v.findViewById(AppResources.IdRes2.favorite_syn_btn);

        syncButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A false result from checkNetConnected(true) stops the sync here.
                if (!checkNetConnected(true))
                {
                    return;
                }
                if (messageManager.getMissingIds() != null
                    && messageManager.getMissingIds().size() > 0)
                {

                    int size = messageManager.getMissingIds().size();
                    // 如果有要同步的数据
                    if (size > 0)
                    {

                        UserFavoriteProtocol userFavoriteProtocol = new UserFavoriteProtocol();
                        userFavoriteProtocol.command = 4647;

                        // Copies the missing ids into a long array in cache order; for ids [12,
                        // 40] the request carries favoriteIDs {12, 40} with operaType 2.
                        long[] sngIDs = new long[size];
                        for (int k = 0; k < sngIDs.length; k++)
                        {
                            sngIDs[k] = messageManager.getMissingIds()
                                .get(k);
                        }
                        userFavoriteProtocol.operaType = 2;
                        userFavoriteProtocol.favoriteIDs = sngIDs;

                        byte[] userFavorite = userFavoriteProtocol.clientPack();
                        ServiceRequest requestMessage_favo = new ServiceRequest(
                            1, 0L,
                            userFavorite);
                        engine.sendMessage(requestMessage_favo);
                        // Shows a wait indicator once the request has been handed to
                        // engine.sendMessage.
                        showInProgress(AppResources.StringRes2.wait, true, true);
                    }

                }
                else
                {
                    // With nothing to sync, refresh hides the bar.
                    refresh(false);
                }
            }
        });

        // Sets the sync bar's initial visibility before the view is returned.
        refresh(false);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Supplies folder rows straight from the cache, so notifyDataSetChanged after any cache change
     * is enough to redraw them. Edit mode hides moreIcon, shows the add tip and drops the count
     * suffix from titles.
     */
    public class FavoriteAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private boolean editMode;

        public FavoriteAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        public void setEditMode(boolean flag)
        {
            editMode = flag;
        }

        @Override
        public int getCount()
        {
            return messageManager.getFavoriteCount();
        }

        @Override
        public Object getItem(int position)
        {
            return messageManager.getFavorite(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; the listeners in this screen work from position.
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            // Four types match the values 0 to 3 from getItemViewType, so a recycled row is only
            // reused for a row of the same background kind.
            return 4;
        }

        /**
         * Picks the background shape from position. A lone row is type 3; otherwise the first row
         * is 0, the last is 2 and the rest are 1. With three folders, positions 0, 1 and 2 get
         * types 0, 1 and 2.
         */
        public int getItemViewType(int position)
        {

            if (getCount() == 1)
            {
                return 3;
            }
            else
            {
                if (position == 0)
                {

                    return 0;
                }
                else if (position == getCount() - 1)
                {
                    return 2;
                }
                return 1;
            }
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder2 holder;
            final int type = getItemViewType(position);
            // Child views are looked up and cached only for newly inflated rows; recycled rows
            // reuse the ViewHolder2 stored in their tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(
                    AppResources.LayoutRes.favorite_list_item, null);
                holder = new ViewHolder2();
                holder.moreIcon = (ImageView) convertView.findViewById(AppResources.IdRes2.favorite_icon_more);
                holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes2.favorite_name);
                holder.addTipView = (TextView) convertView.findViewById(AppResources.IdRes2.favorite_add_tip);
                holder.itemBackground = (RelativeLayout) convertView.findViewById(AppResources.IdRes2.favorite_item_bg);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder2) convertView.getTag();
            }
            // The background is set on every call, including for recycled views.
            switch (type)
            {
                case 0:
                    holder.itemBackground.setBackgroundResource(AppResources.DrawableRes2.is_preference_first_item);
                    break;
                case 1:
                    holder.itemBackground.setBackgroundResource(AppResources.DrawableRes2.is_preference_item);
                    break;
                case 2:
                    holder.itemBackground.setBackgroundResource(AppResources.DrawableRes2.is_preference_last_item);
                    break;
                case 3:
                    holder.itemBackground.setBackgroundResource(AppResources.DrawableRes2.is_preference_single_item);
                    break;
                default:
                    break;
            }

            FavoriteMessages fm = messageManager.getFavorite(position);
            String title = fm.getFolderName();

            // Outside edit mode a positive count is appended, so a folder named Work with
            // getCount() 3 shows "Work(3)"; a count of 0 leaves the name bare.
            if (!editMode)
            {
                if (fm.getCount() > 0)
                {
                    title += "(" + fm.getCount() + ")";
                }
            }

            holder.nameView.setText(title);

            // Both visibilities are set on each call, so a recycled row never keeps the other
            // mode's state.
            if (editMode)
            {
                holder.addTipView.setVisibility(View.VISIBLE);
                holder.moreIcon.setVisibility(View.GONE);
            }
            else
            {
                holder.addTipView.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's child views and is stored as that row's tag, so getView skips findViewById on
     * recycled rows.
     */
    static class ViewHolder2 {
        android.widget.ImageView moreIcon;
        android.widget.TextView nameView;
        android.widget.TextView addTipView;
        android.widget.RelativeLayout itemBackground;
    }
}

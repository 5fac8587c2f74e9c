/*
 * Shows a single favorited message in detail. A one-row list renders the favorites cache's current
 * message as a left or right chat bubble, with text, image, audio or flower content. Tapping the
 * row opens the image full screen in a zoomable photo view, or downloads the audio clip and
 * toggles its playback; the player fields are shared by the playback helpers, the listeners and
 * the adapter, which redraws through refresh. The delete button removes the message locally, sends
 * a delete request and returns to screen 64, while the other button hands the message to screen 63
 * as a one-element list.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.microschool.protocol.UserFavoriteProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.FavoriteCache;
import com.obnolio.xiaoxuntong.message.FavoriteMessage;
import com.obnolio.xiaoxuntong.message.FavoriteMessages;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.widget.RoundCornerImageView;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoView;
import com.obnolio.xiaoxuntong.widget.photoview.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class FavoriteMsgDetail extends BaseScreenFragment{
    public static final String TAG = FavoriteMsgDetail.class.getCanonicalName();
    ListView messageList;
    Button deleteButton;
    Button sortButton;
    FavoriteCache messageManager;
    MessageAdapter adapter;
    TopBar topBar;
    private Context context;
    /**
     * Dialog items for a long press on a text bubble; whichever item is chosen, the text is
     * copied.
     */
    private String[] menuItems = {"\u590d\u5236\u6587\u672c"};
    private ImageView speakerModeIcon;
    private SQLiteDatabase database;
    /**
     * Last full-size image URL loaded into photoView, kept so saveImage can pass it on.
     */
    private String imageUrl="";
    /**
     * Used as both width and height of the thumbnail; onCreateView overwrites this default with a
     * dimension resource.
     */
    private int previewSize=120;
    private PhotoView photoView;
    /**
     * Non-null only from playAudio until stopPlaying, completion or a failed prepare sets it back
     * to null.
     */
    private MediaPlayer player = null;
    /**
     * Id of the message whose clip is playing, or -1 when none is; every exit path and button
     * checks it to stop playback first.
     */
    long playingMsgId = -1;

    /**
     * Filled from the display metrics in onCreateView and used as the target size when decoding
     * the full-size image.
     */
    int screenHeight;
    int screenWidth;

    /**
     * Stops and drops the player if one exists and redraws. It then always marks the message
     * stopped (readState 2) and clears playingMsgId, even when there was no player.
     */
    private void stopPlaying(FavoriteMessage currentFavoriteMessage){
        if (player != null) {
            try {
                // stop can throw in some player states; catching it here lets the reset and
                // nulling below still run.
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            player.reset();
            player = null;
            // The redraw makes getView swap the running animation for the static frame.
            refresh(true);
        }

        currentFavoriteMessage.readState = 2;
        playingMsgId = -1;
    }

    /**
     * Records the message id first, then plays the local file on a fresh player with a synchronous
     * prepare. It sets readState 1 so getView shows the animated icon, and attaches a completion
     * listener. On IOException the player is released and the id cleared.
     */
    private void playAudio(FavoriteMessage currentFavoriteMessage, String localFile){
        playingMsgId = currentFavoriteMessage.getMessageId();
        player = new MediaPlayer();
        try {
            File f = new File(localFile);
            // If the downloaded file is gone, only a toast is shown.
            if(!f.exists()){
                Toast.makeText(engine.getActivity(), getString(StringRes2.sdcard_cannot_find_media_file_tip), Toast.LENGTH_SHORT).show();
                return ;
            }
            player.setDataSource(localFile);
            // The prepared listener chooses speaker or earpiece output from the user setting.
            player.setOnPreparedListener(new PlayerPreparedListener());
            player.prepare();
            player.start();
            currentFavoriteMessage.readState = 1;
            // The completion listener is tied to this message, so it resets the right message's
            // state when the clip ends.
            player.setOnCompletionListener(new PlaybackCompletionListener(currentFavoriteMessage));
            refresh(false);
        } catch (IOException e) {

            e.printStackTrace();
            player.release();
            player = null;
            playingMsgId = -1;
            Toast.makeText(engine.getActivity(), getString(StringRes2.sdcard_cannot_find_media_file_tip), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * When a clip ends, clears playingMsgId, tears down the shared player and sets readState 2 on
     * the message it was built with. The redraw then returns the icon to its static frame.
     */
    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        com.obnolio.xiaoxuntong.message.FavoriteMessage message;
        public PlaybackCompletionListener(com.obnolio.xiaoxuntong.message.FavoriteMessage message) {
            this.message = message;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            playingMsgId = -1;
            player.stop();
            player.reset();
            player = null;
            message.readState = 2;
            refresh(false);
        }
    }


    /**
     * Routes audio through setSpeakerMode using the user info's isActive flag, the same flag that
     * isSpeakerModeOn reads.
     */
    private class PlayerPreparedListener implements MediaPlayer.OnPreparedListener{

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            boolean isSpeakerModeOn = UserInfoManager.getInstance().getUserInfo().isActive();
            setSpeakerMode(isSpeakerModeOn);
        }
    }


    /**
     * Always shows exactly one row, built from the cache's current message rather than from the
     * position, so getItem and getItemId carry no data. Two view types keep a recycled view in its
     * matching left or right layout.
     */
    public class MessageAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        public MessageAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // A user flag of 0 gives type 1, the right layout with the user's own avatar. Any
            // other flag gives type 0, the left layout with the contact's avatar.
            FavoriteMessage cacheMessage = messageManager.getCurrentMessage();
            if(cacheMessage.getUserFlag()==0){
                return 1;
            }else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Child views are looked up once per inflated row and kept in the holder set as the
            // view's tag; a reused view gets them back from the tag.
            FavoriteMessage msg = messageManager.getCurrentMessage();
            MessageViewHolder holder;
            int type = getItemViewType(position);
            if (view == null) {
                holder = new MessageViewHolder();

                switch (type) {
                    case 0:
                        view = layoutInflater.inflate(LayoutRes.message_box_left,
                                null);
                        holder.avatarView = (ImageView) view.findViewById(IdRes2.message_avatar);
                        holder.contentView = (TextView) view.findViewById(IdRes2.message_content);
                        holder.contentLayout = (RelativeLayout) view.findViewById(IdRes2.message_content_layout);
                        holder.picView= (ImageView) view.findViewById(IdRes2.show_pic);
                        holder.roundPicView= (RoundCornerImageView) view.findViewById(IdRes2.show_round_pic);
                        holder.timeArea=(LinearLayout) view.findViewById(IdRes2.message_time_area);
                        holder.timeView=(TextView) view.findViewById(IdRes2.message_receive_time);
                        holder.audioLengthView = (TextView) view.findViewById(IdRes2.message_auido_len);
                        // The left avatar comes from the contact found by the message's contactId.
                        // It is set only when the view is inflated, not when it is reused.
                        setAvatar(ContactManager2.getInstance2().findContactById(msg.getContactId()), holder.avatarView, DrawableRes2.avatar_default_mid);
                        break;
                    case 1:
                        view = layoutInflater.inflate(LayoutRes.message_box_right,
                                null);
                        holder.avatarView = (ImageView) view.findViewById(IdRes2.message_avatar_me);
                        holder.contentView = (TextView) view.findViewById(IdRes2.message_content_me);
                        holder.contentLayout = (RelativeLayout) view.findViewById(IdRes2.message_content_layout_me);
                        holder.picView= (ImageView) view.findViewById(IdRes2.show_pic_me);
                        holder.roundPicView= (RoundCornerImageView) view.findViewById(IdRes2.show_round_pic_me);
                        holder.stateView= (ImageView) view.findViewById(IdRes2.message_state_me);
                        holder.timeArea=(LinearLayout) view.findViewById(IdRes2.message_time_area_me);
                        holder.timeView=(TextView) view.findViewById(IdRes2.message_receive_time_me);
                        holder.audioLengthView = (TextView) view.findViewById(IdRes2.message_auido_len);
                        // The user's own avatar comes from the user info avatar string, picked
                        // through splitAndPick.
                        setAvatar(AppUtils.splitAndPick(true, UserInfoManager.getInstance().getUserInfo().getAvatar()), holder.avatarView, DrawableRes2.avatar_default_mid);
                        break;
                }

                view.setTag(holder);
            } else {

                holder = (MessageViewHolder) view.getTag();

            }
            // Visibilities are reset on each bind because a recycled view may still hold another
            // state.
            holder.timeView.setText(DateUtil2.formatRelative(msg.getDateTime()));

            holder.avatarView.setVisibility(View.VISIBLE);
            holder.audioLengthView.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);


            // Content type 4 is audio: the text is hidden, the formatted clip length is shown, and
            // picView serves as the play icon.
            if (msg.getContentType() == 4) {
                holder.contentView.setVisibility(View.GONE);
                holder.audioLengthView.setVisibility(View.VISIBLE);
                holder.audioLengthView.setText(String.format(view.getContext().getString(StringRes2.audio_len), msg.getAudioLength()));

                holder.picView.setVisibility(View.VISIBLE);
                // Only the right layout looks up stateView, so it is touched only for type 1.
                if(getItemViewType(position)==1){
                    holder.stateView.setVisibility(View.GONE);
                }

                // readState 1, set by playAudio, shows the looping animated drawable; stopping
                // before starting restarts it on each rebind. Any state other than 1 or 2 leaves
                // whatever drawable picView already had.
                if(msg.readState == 1){
                    if (type == 0) {
                        holder.picView.setImageResource(DrawableRes2.msg_audio_playing_anim);
                    } else {
                        holder.picView.setImageResource(DrawableRes2.msg_audio_playing_me_anim);
                    }

                    holder.audioAnim = (AnimationDrawable) holder.picView.getDrawable();
                    holder.audioAnim.setOneShot(false);
                    holder.audioAnim.stop();
                    holder.audioAnim.start();
                }
                // readState 2, set when playback stops or completes, ends any running animation,
                // drops it and shows the static third frame.
                if(msg.readState == 2){
                    if(holder.audioAnim != null){
                        holder.audioAnim.stop();
                        holder.audioAnim = null;
                    }

                    if (type == 0) {
                        holder.picView.setImageResource(DrawableRes2.msg_audio_play_frame3);
                    } else {
                        holder.picView.setImageResource(DrawableRes2.msg_audio_play_me_frame3);
                    }
                }

            } else if (msg.getContentType() == 2) {//图片消息

                holder.contentView.setVisibility(View.GONE);
                holder.picView.setVisibility(View.GONE);
                holder.roundPicView.setVisibility(View.VISIBLE);
                if (type == 1) {
                    holder.stateView.setVisibility(View.GONE);
                }
                // The local preview path is normalized first. If it is then empty, the remote
                // preview URL is loaded instead, scaled to a previewSize square.
                msg.setLocalPreviewUrl(AppUtils.normalizeString(msg.getLocalPreviewUrl()));
                String url=TextUtils.isEmpty(msg.getLocalPreviewUrl())?msg.getRemotePreviewUrl():msg.getLocalPreviewUrl();
                RequestOptions options = new RequestOptions()
                        .override(previewSize, previewSize);

                 Glide.with(getActivity())
                        .load(url)
                        .apply(options)
                        .into(holder.roundPicView);

            } else if (msg.getContentType() == 1) {//文本消息
                holder.picView.setVisibility(View.GONE);
                holder.roundPicView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
                // The text shown is the value of getLocalContentUrl, the same value the long-press
                // copy puts on the clipboard.
                holder.contentView.setText(msg.getLocalContentUrl());
                if (type == 1) {
                    holder.stateView.setVisibility(View.GONE);
                }
                // 添加对长按输入框出现复制框的支持
                holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // 弹出长按出现的对话框
                        new AlertDialog.Builder(context).setTitle(AppResources.StringRes2.select_quick_message).setItems(
                                menuItems, // 选择项目名称
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        copyText(msg.getLocalContentUrl());
                                    }
                                }).show();
                        return false;
                    }
                });

            } else if (msg.getContentType() == 8) {
                holder.picView.setVisibility(View.VISIBLE);
                holder.roundPicView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
                String msgDes = null;
                if (getItemViewType(position) == 1) {
                    msgDes = context.getString(StringRes2.send_a_flower);
                } else {
                    String giver = ContactManager2.getInstance2().findContactById(msg.getContactId()).getDisplayName();
                    String receiver = UserInfoManager.getInstance().getUserInfo().getUserName();
                    msgDes = giver + String.format(context.getString(StringRes2.get_flower), receiver);
                }
                holder.contentView.setText(msgDes);
                holder.picView.setImageResource(DrawableRes2.msg_icon_flower);
                if (getItemViewType(position) == 1) {
                    holder.stateView.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }


    /**
     * Stops any playback first. If the full-screen image is showing, back only hides it; otherwise
     * it goes to screen 64.
     */
    @Override
    public void onBack() {

        FavoriteMessage m = messageManager.getCurrentMessage();
        if(playingMsgId != -1){
            stopPlaying(m);
        }

        if(photoView != null && photoView.getVisibility() == View.VISIBLE){
            photoView.setVisibility(View.GONE);
        }else{
            engine.showScreen(64);
        }
    }

    /**
     * Ignores its argument and only rebinds the single row.
     */
    @Override
    public void refresh(boolean navigationToThis) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleMessage(Bundle msg) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * Acts on the cache's current message whatever position was tapped.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            FavoriteMessage msg = messageManager.getCurrentMessage();
            if (msg.getContentType() == 2) {

                msg.setLocalPreviewUrl(AppUtils.normalizeString(msg.getLocalPreviewUrl()));
                // The full image is loaded from the local full path when AppUtils reports it as a
                // local file, else from the remote full URL. It is remembered for saving, decoded
                // at screen size and shown in photoView once ready.
                String url=AppUtils.isLocalFile(msg.getLocalFullUrl())?msg.getLocalFullUrl():msg.getRemoteFullUrl();
                imageUrl=url;
                RequestOptions options = new RequestOptions()
                        .override(screenWidth, screenHeight);
                Glide.with(getActivity())
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(new SimpleTarget<Bitmap>(){

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if(resource!=null) {
                                    photoView.setImageBitmap(resource);
                                    photoView.setVisibility(View.VISIBLE);
                                }
                            }
                        });

            } else if (msg.getContentType() == 4) {

               // The local content path is used if it is a local file, otherwise getContent is the
               // download URL. checkIsDoing ignores taps while the same URL is still downloading.
               String url = AppUtils.isLocalFile(msg.getLocalContentUrl())?msg.getLocalContentUrl():msg.getContent();
                AppLog.info("url="+url);
                if(!HttpController.INSTANCE.checkIsDoing(url)){
                    HttpController.INSTANCE.downloadFile(url, new HttpCallback() {

                        @Override
                        public void onException(Throwable throwable) {
                            Toast.makeText(context, context.getString(StringRes2.network_disable), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(MSBaseResponse msBaseResponse, String completionHandler) {
                            if(MSUtil.checkObjNotNull(msBaseResponse)) {
                                MSResponse<String> msResponse = (MSResponse<String>) msBaseResponse;
                                AppLog.info("msResponse.data="+msResponse.data);
                                // The response data is the local path of the downloaded clip.
                                String localFile = msResponse.data;
                                // This makes a tap toggle playback. For example, first tap:
                                // playingMsgId is -1, which is not the id, so stopPlaying (no
                                // player yet) then playAudio. A second tap while it plays: the ids
                                // match, so playback just stops.
                                if(playingMsgId == msg.getMessageId()){
                                    stopPlaying(msg);
                                }else {
                                    stopPlaying(msg);
                                    playAudio(msg, localFile);
                                }
                            }
                        }
                    });
                }


            }
        }
    }



    /**
     * Marks the detail row in favorite_detail_table with upload action 3, removes the message from
     * the group and the cache, and deletes it from favorite_msg_table. It then sends a single-id
     * delete request, clears the current message and goes to screen 64. The current message is
     * cleared only after every use of it here.
     */
    public void deleteFavorite(FavoriteMessages group, FavoriteMessage message){

        final long userId =  UserInfoManager.getInstance().getUserInfo().getUserId();
        ContentValues pictureCv = new ContentValues();
        pictureCv.put("favorite_detail_upload_action", Byte.valueOf((byte) 3));
        // Order matches the placeholders: the favorite id comes from group.getUserId, then the
        // message id, then the signed-in user's id.
        String[] whereArgs={group.getUserId()+"",message.getMessageId()+"",userId+""};

        database.update("favorite_detail_table", pictureCv, "favorite_id = ? and favorite_msg_id =? and userId=? " , whereArgs);

        group.removeItem(message.getMessageId());
        messageManager.removeFavoriteMessage(message);
        database.execSQL("delete from favorite_msg_table where favorite_msg_id = ?  and userId=? ",new Object[]{message.getMessageId(),userId});

        UserFavoriteProtocol protocol = new UserFavoriteProtocol();
        protocol.command = 4647;
        protocol.operaType = 7;
        protocol.favoriteID = group.getUserId();
        long[] msgIds = new long[1];
        msgIds[0] = message.getMessageId();
        protocol.messageDelIDs = msgIds;

        byte[] data = protocol.clientPack();
        // If packing yields null no request is sent, though the local deletion has already
        // happened.
        if (data != null) {
            ServiceRequest serviceRequest=new ServiceRequest(1, 0L, data);
            engine.sendRequest(serviceRequest);
        }
        messageManager.setCurrentMessage(null);
        engine.showScreen(64);

    }


    /**
     * Uses the text ClipboardManager; setText replaces the current clipboard contents.
     */
    public void copyText(String text) {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }

    /**
     * true turns the speakerphone on in normal mode. false turns it off and switches to
     * communication mode (in-call mode before Honeycomb), sending playback toward the earpiece.
     */
    public void setSpeakerMode(boolean mode) {

        AudioManager audioMan = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        if (mode) {
            audioMan.setSpeakerphoneOn(true);
            audioMan.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioMan.setSpeakerphoneOn(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                audioMan.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioMan.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    public boolean isSpeakerModeOn() {
        return UserInfoManager.getInstance().getUserInfo().isActive();
    }

    /**
     * The cache, database, preview size and screen metrics are set before the adapter is attached,
     * since rendering reads them. The title reads the current message's alias, so a current
     * message must already be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){

        context = parent.getContext();
        messageManager = FavoriteCache.getInstance();
        previewSize=context.getResources().getDimensionPixelSize(AppResources.DimenRes.image_preview_msg_dimen);
        database = MicroSchoolDatabase.getDatabase();
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        View view = inflater.inflate( LayoutRes.favorite_msg_detail,parent, false);
        topBar = (TopBar)view.findViewById(IdRes2.top_bar);

        topBar.setMode(1);
        topBar.getTitle().setText(messageManager.getCurrentMessage().getAlias());
        // Stops playback and goes straight to screen 64; unlike onBack, it does not close an open
        // full-screen image first.
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                FavoriteMessage m = messageManager.getCurrentMessage();
                if(playingMsgId != -1){
                    stopPlaying(m);
                }
                engine.showScreen(64);
            }
        });



        topBar.getRightBtn().setVisibility(View.INVISIBLE);
        speakerModeIcon = (ImageView) view.findViewById(IdRes2.speaker_mode_iv);

        messageList = (ListView)view.findViewById(IdRes2.favorite_msg_list);
        messageList.setOnItemClickListener(new ItemClickListener());
        adapter = new MessageAdapter(view.getContext());
        messageList.setAdapter(adapter);

        deleteButton=(Button)view.findViewById(IdRes2.favorite_msg_del_btn);
        sortButton=(Button)view.findViewById(IdRes2.favorite_msg_sort_btn);


        photoView=(PhotoView) view.findViewById(IdRes2.msg_show_pic);
        // A tap on the visible full-screen image goes through onBack, which hides it.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                AppLog.info("dcc","onPhotoTap");
                if(photoView != null && photoView.getVisibility() == View.VISIBLE){
                    onBack();
                }
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showImageSavePopupWindow();
                return false;
            }
        });

        // Needs a network connection and stops playback before asking. On confirm, the group and
        // message are read from the cache again at click time.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(!checkNetConnected()){
                  return;
              }
                FavoriteMessage currentMsg = messageManager.getCurrentMessage();
                if(playingMsgId != -1){
                    stopPlaying(currentMsg);
                }
                new AlertDialog.Builder(v.getContext())
                        .setTitle(StringRes2.tip)
                        .setMessage(StringRes2.del_favorite_msg_tip)
                        .setPositiveButton(StringRes2.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                final FavoriteMessages group = messageManager.getCurrentFavorite();
                                FavoriteMessage currentMsg = messageManager.getCurrentMessage();
                                deleteFavorite(group,currentMsg);
                            }
                        })
                        .setNegativeButton(StringRes2.cancel,null).show();
            }
        });

        // Needs a network connection and stops playback. It then puts the current message alone
        // into the cache's message list, sets status 2 and shows screen 63.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkNetConnected()){
                    return;
                }
                FavoriteMessage currentMsg = messageManager.getCurrentMessage();
                if(playingMsgId != -1){
                    stopPlaying(currentMsg);
                }
                Vector<FavoriteMessage> list=new Vector<FavoriteMessage>();
                list.add(messageManager.getCurrentMessage());
                messageManager.setMessageList(list);
                messageManager.setStatus((byte) 2);
                engine.showScreen(63);
            }
        });
        return view;
    }

    @Override
    public void saveImage() {
        saveImage(imageUrl, photoView);
    }

    /**
     * The speaker-mode icon is shown only when speaker mode is off; if the icon was never found,
     * nothing changes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isSpeakerModeOn()) {
            if (speakerModeIcon == null) {
                return;
            }
            speakerModeIcon.setVisibility(View.GONE);
        } else {
            if (speakerModeIcon == null) {
                return;
            }
            speakerModeIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * stateView is filled only for the right layout. audioAnim keeps the running animation so a
     * later stopped-state bind can stop it.
     */
    static class MessageViewHolder {
        android.widget.ImageView avatarView;
        android.widget.TextView contentView;
        android.widget.RelativeLayout contentLayout;
        android.widget.ImageView picView;
        com.obnolio.xiaoxuntong.widget.RoundCornerImageView roundPicView;
        android.widget.LinearLayout timeArea;
        android.widget.TextView timeView;
        android.widget.TextView audioLengthView;
        android.widget.ImageView stateView;
        android.graphics.drawable.AnimationDrawable audioAnim;
    }
}

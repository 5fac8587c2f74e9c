/*
 * Builds the contact detail screen and handles the server replies for it. onCreateView reads the
 * selected contact from ContactManager2 once, inflates a layout for it and wires click handlers.
 * Each handler either moves to another screen through the engine or sends a packed protocol
 * request. Replies arrive later in handleMessage, which picks a branch by protocol class. It then
 * updates the in-memory contact lists, the local SQLCipher tables and the message topics, and
 * shows a dialog or leaves the screen. Views that updateSignatureView reads must be assigned
 * before refreshTopicCount runs, so the order of steps inside each layout branch matters.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.ContactAddRequestProtocol;
import com.obnolio.microschool.protocol.ContactCustomDeleteProtocol;
import com.obnolio.microschool.protocol.DeleteMessageProtocol;
import com.obnolio.microschool.protocol.HomePageTopicCountProtocol;
import com.obnolio.microschool.protocol.PubAccountCancelAttentionProtocol;
import com.obnolio.microschool.protocol.PubAccountPayAttentionProtocol;
import com.obnolio.microschool.protocol.SafflowerCountProtocol;
import com.obnolio.microschool.protocol.SessionPair;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.ClassContactGroup;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ListContact;
import com.obnolio.xiaoxuntong.contact.StudentContact;
import com.obnolio.xiaoxuntong.contact.TeacherContact;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.forum.ForumAuthor;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumPageState;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.MessageSendInfo;
import com.obnolio.xiaoxuntong.message.MessageSyncSessionManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.setting.SettingsStore;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DefaultAESUtil;
import com.obnolio.xiaoxuntong.widget.BottomSelectDialog;
import com.obnolio.xiaoxuntong.widget.DataToast;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Detail screen for the contact currently selected in ContactManager2. Depending on the contact's
 * class, friend state (its role: 0 new, 1 or 3 friend) and online state, it shows one of five layouts. Server responses for its requests
 * are handled in handleMessage.
 */
public class ContactDetailScreen extends BaseScreenFragment implements CMD {

    public static final String TAG = ContactDetailScreen.class.getCanonicalName();

    /**
     * Every layout that sets this view fills it with the value from getPhone.
     */
    TextView nameView;
    TextView aliasView;
    /**
     * Holds the school name in each layout that sets it. In the online teacher layout it points
     * into teacherSignView instead of the root layout.
     */
    TextView signView;
    private RelativeLayout parentPhoneNumLayout;
    /**
     * Assigned only in the online student layout, where it shows the value from getPosition.
     */
    TextView phoneNumView;

    TextView childNameView;
    TextView childBirthdayView;
    TextView safflowerCountView;
    private ImageView avatarView;

    private ImageView childAvatarView;

    private View rootView;
    private LayoutInflater inflater;
    /**
     * The friend state 0 layout never assigns this, so it stays null there and the message click
     * wiring after the branches is skipped.
     */
    private RelativeLayout msgLayout;
    /**
     * Assigned only in the two online friend state 1 layouts. It stays null elsewhere, so no call
     * handler is attached.
     */
    private RelativeLayout callLayout;
    private RelativeLayout attentionLayout;
    private RelativeLayout cancelAttentionLayout;

    private RelativeLayout signLayout;
    private RelativeLayout homepageLayout;
    private ImageView aliasEditIcon;

    /**
     * Created on the first showContactOptions call and then reused for the rest of the screen's
     * life.
     */
    private BottomSelectDialog optionsDialog;

    /**
     * Set only when the default group is a ClassContactGroup, otherwise null. While null,
     * ListContacts skip the simple-layout branch and the deletion guard skips its group test.
     */
    private ClassContactGroup group;

    private TextView signLabelView;

    /**
     * Assigned only in the online teacher layout. updateSignatureView returns early while this or
     * teacherInfoItem is null.
     */
    private View teacherSignView = null;

    private RelativeLayout addContactLayout;

    private boolean pending = false;

    /**
     * A new dialog and edit text are built on each tap of the add row for a contact whose
     * isVisible is true.
     */
    private Dialog verifyDialog;
    private EditText verifyEditText;

    /**
     * The selection captured in onCreateView. Later handlers such as saveContactToDb and
     * deleteContactLocal use this field, while others read contactManager again.
     */
    private Contact contact;
    private LinearLayout teacherInfoItem = null;

    /**
     * Taken from MicroSchoolDatabase when the view is created and used by the delete and insert
     * paths.
     */
    private SQLiteDatabase database;

    private ContactManager2 contactManager;

    // Only inspects the selected contact; the topic count is not shown anywhere.
    private void checkItemLayout(int count) {
        Contact currentContact = contactManager.getSelectedContact();
        if (currentContact instanceof TeacherContact || currentContact.getRole() == 0 || (currentContact.getRole() == 1 || currentContact.getRole() == 3) && !currentContact.isOnline()) {

        } else if (currentContact.getRole() == 1 && currentContact.isOnline() && (currentContact instanceof StudentContact)) {
        } else if (currentContact.getRole() == 1 && currentContact.isOnline() && currentContact instanceof ListContact) {
        }

    }

    @Override
    public void onBack() {
        // The back key takes the same path as the top bar's left button in every layout.
        engine.goBack();
    }

    @Override
    public void checkCurState() {
        // When no topic is current there is nothing to check and the screen stays.
        Topic topic = MessageManager.getInstance().getCurrentTopic();
        if (topic == null) {
            return;
        }
        // If MessageManager no longer knows the current topic, for example after the contact
        // delete reply removed it, the engine returns to screen 2.
        if (MessageManager.getInstance().getTopicById(topic.mTopicId) == null) {
            engine.backToScreen(2, false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The manager is fetched first because the selection, the default group and later lookups
        // all come from it.
        contactManager = ContactManager2.getInstance2();
        this.inflater = inflater;
        // The context is taken from the container, so this method expects a non-null parent view.
        mContext = container.getContext();

        database = MicroSchoolDatabase.getDatabase();
        // The selection is read once here. Click handlers that need the latest selection read it
        // again from contactManager.
        contact = contactManager.getSelectedContact();
        if (AppUtils.isNotNull(contactManager.getDefaultGroup()) && contactManager.getDefaultGroup() instanceof ClassContactGroup) {
            group = (ClassContactGroup) contactManager.getDefaultGroup();
        }

        // If no branch matches, root stays null and the method returns null. An online contact
        // with friend state 3 outside the class-group case is one example.
        View root = null;

        // Branch order decides the layout. A TeacherContact always gets the public-account layout,
        // whatever its friend state. Friend state 0 comes next. A ListContact with a class group gets the simple
        // layout before friend state or online state is checked.
        if (contact instanceof TeacherContact) {
            root = inflater.inflate(R.layout.contact_detail_pubaccount, container, false);
            TopBar bar = (TopBar) root.findViewById(R.id.top_bar);
            bar.setMode(1);
            bar.getTitle().setText(R.string.contact_detail);
            bar.getRightBtn().setBackgroundResource(R.drawable.title_btn_contact_detail);
            // In every layout the right button gets a background but is then hidden.
            bar.getRightBtn().setVisibility(View.GONE);
            bar.getLeftLayout().setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            engine.goBack();
                        }
                    }
            );

            TeacherContact pubAccountContact = (TeacherContact) contact;

            avatarView = (ImageView) root.findViewById(R.id.contact_detail_avatar_pubAccount);
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // openAvatarPreview builds the image URL from the account string and takes the
                    // user id from the selected contact.
                    openAvatarPreview(contact.getDisplayName(), contact.getAccount());
                }
            });
            setAvatar(contact, avatarView, R.drawable.pub_account_2x);
            nameView = (TextView) root.findViewById(R.id.contact_detail_name_pubAccount);
            // The public-account layout uses the value from getPhone as its title and the school
            // name as its signature line.
            nameView.setText(pubAccountContact.getPhone());

            signView = (TextView) root.findViewById(R.id.contact_detail_sign_pubAccount);
            signLayout = (RelativeLayout) root.findViewById(R.id.contact_detail_sign_rl);
            signView.setText(pubAccountContact.getSchoolName());
            msgLayout = (RelativeLayout) root.findViewById(R.id.msg_rl);
            cancelAttentionLayout = (RelativeLayout) root.findViewById(R.id.cancel_attention_rl);
            attentionLayout = (RelativeLayout) root.findViewById(R.id.attention_rl);

            // A flagged account keeps the message and unfollow rows and hides the follow row. An
            // unflagged one shows only the follow row.
            if (pubAccountContact.isFlagged()) {
                attentionLayout.setVisibility(View.GONE);
            } else {
                msgLayout.setVisibility(View.GONE);
                cancelAttentionLayout.setVisibility(View.GONE);
                attentionLayout.setVisibility(View.VISIBLE);
            }

            cancelAttentionLayout.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The user id is sent as the guest id of the unfollow request. A
                            // successful reply leads to deleteContactLocal in handleMessage.
                            unfollowOfficialAccount(contact.getUserId());
                        }
                    }
            );
            attentionLayout.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A successful follow reply leads to saveContactToDb in handleMessage.
                            followOfficialAccount(contact.getUserId());
                        }
                    }
            );

        } else if (contact.getRole() == 0) {
            root = inflater.inflate(
                    R.layout.contact_detail_new_contact,
                    container, false);
            TopBar bar = (TopBar) root.findViewById(R.id.top_bar);
            bar.setMode(1);
            bar.getTitle().setText(R.string.contact_detail);
            bar.getRightBtn().setVisibility(View.GONE);
            bar.getLeftLayout().setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            engine.goBack();
                        }
                    }
            );
            nameView = (TextView) root.findViewById(R.id.contact_detail_new_name);
            // A new contact's layout also shows the value from getPhone as its name.
            nameView.setText(contact.getPhone());
            signLabelView = (TextView) root.findViewById(R.id.contact_detail_new_sign_label);
            avatarView = (ImageView) root.findViewById(R.id.contact_detail_new_avatar);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAvatarPreview(contact.getDisplayName(), contact.getAccount());
                }
            });
            signView = (TextView) root.findViewById(R.id.contact_detail_new_sign);
            signLayout = (RelativeLayout) root.findViewById(R.id.contact_detail_sign_rl);
            signView.setText(contact.getSchoolName());
            // The label shows the self-declaration text for students and the signature text for
            // list contacts. Any other type keeps the layout's default label.
            if (contact instanceof StudentContact) {
                signLabelView.setText(R.string.declaration_self_txt);
            } else if (contact instanceof ListContact) {
                signLabelView.setText(R.string.signature);
            }
            setAvatar(contact, avatarView, R.drawable.avatar_default_mid);
            addContactLayout = (RelativeLayout) root.findViewById(R.id.add_new_contact_rl);
            addContactLayout.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A visible contact is sent through a dialog that asks for a
                            // verification note. Other contacts are requested straight away with
                            // an empty note.
                            if (contact.isVisible()) {
                                verifyDialog = new Dialog(mContext, R.style.dialog_no_black);
                                // show() runs before setContentView, so the dialog window gets its
                                // content after it is already showing.
                                verifyDialog.show();
                                verifyDialog.getWindow().setContentView(R.layout.verify_dailog);
                                Button button = (Button) verifyDialog.findViewById(R.id.input_ok);
                                Button cancelButton = (Button) verifyDialog.findViewById(R.id.input_cancel);
                                verifyEditText = (EditText) verifyDialog.findViewById(R.id.input_editext);
                                // The length filter cuts the note at 10 characters as the user
                                // types.
                                verifyEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                button.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ContactAddRequestProtocol protocol = new ContactAddRequestProtocol();
                                        protocol.command = 4617;
                                        // The guest id comes from the selection at click time, not
                                        // from the captured field.
                                        protocol.guest = contactManager.getSelectedContact().getUserId();
                                        protocol.verifyStr = verifyEditText.getText().toString();
                                        engine.sendRequest(new ServiceRequest(
                                                1, 0L, protocol.clientPack()));
                                        // The dialog closes and the progress spinner opens before
                                        // any reply. handleMessage closes the spinner when the
                                        // ContactAddRequestProtocol reply arrives.
                                        verifyDialog.dismiss();
                                        showInProgress(R.string.add_contact_tip, true, true);
                                    }
                                });
                                cancelButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        verifyDialog.dismiss();
                                    }
                                });
                            } else {
                                ContactAddRequestProtocol protocol = new ContactAddRequestProtocol();
                                protocol.command = 4617;
                                protocol.guest = contactManager.getSelectedContact().getUserId();
                                // This request is built the same way as the dialog path but
                                // carries an empty note. Its reply goes through the same
                                // handleMessage branch.
                                protocol.verifyStr = "";
                                engine.sendRequest(new ServiceRequest(
                                        1, 0L, protocol.clientPack()));
                                showInProgress(R.string.add_contact_tip, true, true);

                            }
                        }
                    }
            );

        } else if (AppUtils.isNotNull(group) && contact instanceof ListContact) {
            // The simple layout serves class-group list contacts of any friend state except 0,
            // whether online or not.
            root = inflater.inflate(R.layout.contact_detail_simple, container, false);
            TopBar bar = (TopBar) root.findViewById(R.id.top_bar);
            bar.setMode(1);
            bar.getTitle().setText(R.string.contact_detail);
            bar.getRightBtn().setBackgroundResource(R.drawable.title_btn_contact_detail);
            bar.getRightBtn().setVisibility(View.GONE);
            bar.getLeftLayout().setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            engine.goBack();
                        }
                    }
            );
            nameView = (TextView) root.findViewById(R.id.contact_detail_simple_name);
            nameView.setText(contact.getPhone());
            signLabelView = (TextView) root.findViewById(R.id.contact_detail_new_sign_label);

            avatarView = (ImageView) root.findViewById(R.id.contact_detail_simple_avatar);
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAvatarPreview(contact.getDisplayName(), contact.getAccount());
                }
            });

            aliasEditIcon = (ImageView) root.findViewById(R.id.contact_detail_alias_edit_iv);
            aliasEditIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit icon opens the remark and delete choices rather than editing the
                    // alias in place.
                    showContactOptions(contact);
                }
            });

            homepageLayout = (RelativeLayout) root.findViewById(R.id.homepage_rl);

            if (contact instanceof StudentContact) {
                signLabelView.setText(R.string.declaration_self_txt);
            } else if (contact instanceof ListContact) {
                signLabelView.setText(R.string.signature);
            }

            setAvatar(contact, avatarView, R.drawable.avatar_default_mid);
            aliasView = (TextView) root.findViewById(R.id.contact_detail_simple_alias);
            TextView aliasLabelTextView = (TextView) root.findViewById(R.id.contact_detail_simple_alias_title);
            // A null or empty class name hides both the alias value and its label, so no empty row
            // is left. Otherwise the alias row shows the class name.
            if (contact.getClassName() == null || contact.getClassName().isEmpty()) {
                aliasView.setVisibility(View.GONE);
                aliasLabelTextView.setVisibility(View.GONE);
            } else {
                aliasView.setText(contact.getClassName());
            }

            signLayout = (RelativeLayout) root.findViewById(R.id.contact_detail_sign_rl);
            signView = (TextView) root.findViewById(R.id.contact_detail_simple_sign);

            msgLayout = (RelativeLayout) root.findViewById(R.id.msg_rl);

            // This must run after signLayout and signView are assigned. updateSignatureView reads
            // them for offline friend state 1 and 3 contacts.
            refreshTopicCount();
            homepageLayout.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPersonalTopic(contact);
                        }
                    }
            );
        } else if ((contact.getRole() == 1 ||
                contact.getRole() == 3) && !contact.isOnline()) {
            // This branch builds the same simple layout with the same steps as the class-group
            // branch. The two differ only in the condition that selects them.
            root = inflater.inflate(R.layout.contact_detail_simple, container, false);
            TopBar bar = (TopBar) root.findViewById(R.id.top_bar);
            bar.setMode(1);
            bar.getTitle().setText(R.string.contact_detail);
            bar.getRightBtn().setBackgroundResource(R.drawable.title_btn_contact_detail);
            bar.getRightBtn().setVisibility(View.GONE);
            bar.getLeftLayout().setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            engine.goBack();
                        }
                    }
            );
            nameView = (TextView) root.findViewById(R.id.contact_detail_simple_name);
            nameView.setText(contact.getPhone());
            signLabelView = (TextView) root.findViewById(R.id.contact_detail_new_sign_label);

            avatarView = (ImageView) root.findViewById(R.id.contact_detail_simple_avatar);
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAvatarPreview(contact.getDisplayName(), contact.getAccount());
                }
            });

            aliasEditIcon = (ImageView) root.findViewById(R.id.contact_detail_alias_edit_iv);
            aliasEditIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showContactOptions(contact);
                }
            });

            homepageLayout = (RelativeLayout) root.findViewById(R.id.homepage_rl);

            if (contact instanceof StudentContact) {
                signLabelView.setText(R.string.declaration_self_txt);
            } else if (contact instanceof ListContact) {
                signLabelView.setText(R.string.signature);
            }

            setAvatar(contact, avatarView, R.drawable.avatar_default_mid);
            aliasView = (TextView) root.findViewById(R.id.contact_detail_simple_alias);
            TextView aliasLabelTextView = (TextView) root.findViewById(R.id.contact_detail_simple_alias_title);
            // The same rule applies here: a missing class name hides the alias row together with
            // its label.
            if (contact.getClassName() == null || contact.getClassName().isEmpty()) {
                aliasView.setVisibility(View.GONE);
                aliasLabelTextView.setVisibility(View.GONE);
            } else {
                aliasView.setText(contact.getClassName());
            }

            signLayout = (RelativeLayout) root.findViewById(R.id.contact_detail_sign_rl);
            signView = (TextView) root.findViewById(R.id.contact_detail_simple_sign);

            msgLayout = (RelativeLayout) root.findViewById(R.id.msg_rl);

            refreshTopicCount();
            homepageLayout.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPersonalTopic(contact);
                        }
                    }
            );
        } else if (contact.getRole() == 1 && contact.isOnline()) {
            // Online friend state 1 contacts are split by subclass. Only StudentContact and
            // ListContact get a layout.
            if (contact instanceof StudentContact) {
                root = inflater.inflate(R.layout.contact_detail, container, false);
                TopBar bar = (TopBar) root.findViewById(R.id.top_bar);
                bar.setMode(1);
                bar.getTitle().setText(R.string.contact_detail);
                bar.getRightBtn().setBackgroundResource(R.drawable.title_btn_contact_detail);
                bar.getRightBtn().setVisibility(View.GONE);
                bar.getLeftLayout().setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                engine.goBack();
                            }
                        }
                );

                StudentContact student = (StudentContact) contact;
                nameView = (TextView) root.findViewById(R.id.contact_detail_name);
                nameView.setText(student.getPhone());
                aliasView = (TextView) root.findViewById(R.id.contact_detail_alias);
                aliasView.setText(student.getClassName());
                signLabelView = (TextView) root.findViewById(R.id.contact_detail_new_sign_label);

                phoneNumView = (TextView) root.findViewById(R.id.contact_detail_phone_num);
                // The phone row shows the value from getPosition, which is the same value the call
                // row dials.
                phoneNumView.setText(student.getPosition());
                signView = (TextView) root.findViewById(R.id.contact_detail_sign);

                aliasEditIcon = (ImageView) root.findViewById(R.id.contact_detail_alias_edit_iv);
                aliasEditIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContactOptions(contact);
                    }
                });

                RelativeLayout signRl = (RelativeLayout) root.findViewById(R.id.contact_detail_sign_rl);
                // An empty school name hides the whole signature row instead of showing a blank
                // value.
                if (isEmptyString(student.getSchoolName())) {
                    signRl.setVisibility(View.GONE);
                } else {
                    signView.setText(student.getSchoolName());
                }

                homepageLayout = (RelativeLayout) root.findViewById(R.id.homepage_rl);
                parentPhoneNumLayout = (RelativeLayout) root.findViewById(R.id.parent_phone_num_rl);

                // For this layout updateSignatureView changes nothing, so this call only starts
                // the remote topic count or the local count.
                refreshTopicCount();
                homepageLayout.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPersonalTopic(contact);
                            }
                        }
                );

                childAvatarView = (ImageView) root.findViewById(R.id.contact_detail_avatar_child);
                childAvatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The child avatar opens the preview with the same student contact as the
                        // rest of the layout.
                        openAvatarPreview(student.getDisplayName(), student.getAccount());
                    }
                });
                setAvatar(student, childAvatarView, R.drawable.avatar_default_mid);
                childNameView = (TextView) root.findViewById(R.id.contact_detail_name_child);
                childNameView.setText(student.getStudentName());
                RelativeLayout birthdayRl = (RelativeLayout) root.findViewById(R.id.contact_detail_child_birthday_rl);
                childBirthdayView = (TextView) root.findViewById(R.id.contact_detail_child_birthday);

                // The birthday row shows the value from getStudentNo and is hidden when that value
                // is empty.
                if (isEmptyString(student.getStudentNo())) {
                    birthdayRl.setVisibility(View.GONE);
                } else {
                    childBirthdayView.setText(student.getStudentNo());
                }

                LinearLayout infoList =
                        (LinearLayout) root.findViewById(R.id.contact_detail_child_info_list);

                // The item is inflated with the container only for its layout params and is not
                // attached, because infoList.addView attaches it below.
                LinearLayout item =
                        (LinearLayout) inflater.inflate(
                                R.layout.contact_detail_list_item_parent,
                                container, false
                        );

                // Dimensions come back in pixels from getDimensionPixelSize, so the text size is
                // later set with COMPLEX_UNIT_PX to avoid scaling it a second time.
                int marginTop = getResources().
                        getDimensionPixelSize(R.dimen.preference_item_text_margin_top);

                int textSize = getResources().
                        getDimensionPixelSize(R.dimen.preference_item_text_size);

                int textColor = getResources().
                        getColor(R.color.contact_detail_black_color);

                // Each memo becomes one TextView stacked below the last with the top margin. With
                // no memos the item is still added, holding only its inflated content.
                for (int i = 0; i < student.memos.size(); i++) {
                    TextView textView = new TextView(engine.getHostActivity());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    textView.setTextColor(textColor);
                    textView.setText(student.memos.get(i));
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = marginTop;
                    item.addView(textView, lp);
                }


                infoList.addView(item);

                msgLayout = (RelativeLayout) root.findViewById(R.id.msg_rl);
                callLayout = (RelativeLayout) root.findViewById(R.id.call_rl);
            } else if (contact instanceof ListContact) {
                // Online friend-state-1 list contacts get the teacher layout, which has the info
                // rows, signature, message and call rows.
                root = inflater.inflate(R.layout.contact_detail_teacher, container, false);
                TopBar bar = (TopBar) root.findViewById(R.id.top_bar);
                bar.setMode(1);
                bar.getTitle().setText(R.string.contact_detail);
                bar.getRightBtn().setBackgroundResource(R.drawable.title_btn_contact_detail);
                bar.getRightBtn().setVisibility(View.GONE);
                bar.getLeftLayout().setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                engine.goBack();
                            }
                        }
                );

                aliasEditIcon = (ImageView) root.findViewById(R.id.contact_detail_alias_edit_iv);
                aliasEditIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContactOptions(contact);
                    }
                });

                ListContact teacher = (ListContact) contact;
                avatarView = (ImageView) root.findViewById(R.id.contact_detail_avatar_teacher);
                avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAvatarPreview(contact.getDisplayName(), contact.getAccount());
                    }
                });
                setAvatar(contact, avatarView, R.drawable.avatar_default_mid);
                nameView = (TextView) root.findViewById(R.id.contact_detail_name_teacher);
                nameView.setText(teacher.getPhone());
                aliasView = (TextView) root.findViewById(R.id.contact_detail_alias_teacher);
                aliasView.setText(teacher.getClassName());
                LinearLayout infoList =
                        (LinearLayout) root.findViewById(R.id.contact_detail_teacher_info_list);

                homepageLayout = (RelativeLayout) root.findViewById(R.id.homepage_rl);
                homepageLayout.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPersonalTopic(contact);
                            }
                        }
                );


                // This first list item is filled or hidden by updateSignatureView with the phone
                // row, depending on whether a position is set.
                View item =
                        inflater.inflate(R.layout.contact_detail_list_item_teacher, container, false);
                teacherInfoItem = (LinearLayout) item;
                infoList.addView(teacherInfoItem);

                // The signature block is added after the phone item so the rows keep that order
                // inside infoList.
                teacherSignView = inflater.inflate(R.layout.contact_detail_teacher_info_sign, container, false);
                infoList.addView(teacherSignView);
                signView = (TextView) teacherSignView.findViewById(R.id.contact_detail_teacher_sign);
                signView.setText(teacher.getSchoolName());
                // This call must come after teacherInfoItem and teacherSignView are assigned, or
                // updateSignatureView would return before filling the phone and signature rows.
                refreshTopicCount();

                // A second copy of the list item template holds the contact's items list and is
                // styled as the last row.
                View itemPosition =
                        inflater.inflate(R.layout.contact_detail_list_item_teacher, container, false);
                LinearLayout itemPositionLL = (LinearLayout) itemPosition;
                int paddingLeft = itemPositionLL.getPaddingLeft();
                int paddingTop = itemPositionLL.getPaddingTop();
                // setBackgroundResource can replace the view's padding with the drawable's, so the
                // saved values are put back afterwards. Left padding is reused for right, and top
                // for bottom.
                itemPositionLL.setBackgroundResource(R.drawable.is_item_last_normal);
                itemPositionLL.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                int marginTopForPosition = getResources().
                        getDimensionPixelSize(R.dimen.preference_item_text_margin_top);
                int marginLeftForPosition = getResources().
                        getDimensionPixelSize(R.dimen.preference_item_text_margin_left);
                int textSize = getResources().
                        getDimensionPixelSize(R.dimen.preference_item_text_size);
                int textColor = getResources().
                        getColor(R.color.contact_detail_black_color);

                // The first item fills the template's info text and each later item becomes a new
                // TextView with top and left margins. For items ["A","B","C"], "A" goes into
                // class_info and "B" and "C" are appended. With no items the template is added
                // unchanged.
                for (int i = 0; i < teacher.items.size(); i++) {
                    if (i > 0) {
                        TextView textView = new TextView(engine.getHostActivity());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        textView.setTextColor(textColor);
                        textView.setText(teacher.items.get(i));
                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.topMargin = marginTopForPosition;
                        lp.leftMargin = marginLeftForPosition;
                        itemPositionLL.addView(textView, lp);
                    } else {
                        TextView titleTextView = (TextView) itemPositionLL.findViewById(R.id.class_info_title);
                        TextView infoTextView = (TextView) itemPositionLL.findViewById(R.id.class_info);
                        infoTextView.setText(teacher.items.get(i));
                    }
                }

                infoList.addView(itemPositionLL);


                msgLayout = (RelativeLayout) root.findViewById(R.id.msg_rl);
                callLayout = (RelativeLayout) root.findViewById(R.id.call_rl);

                // The call row is visible only for a non-null, non-empty position, the same value
                // the call handler dials.
                if (teacher.getPosition() != null && !teacher.getPosition().equalsIgnoreCase("")) {
                    callLayout.setVisibility(View.VISIBLE);
                } else {
                    callLayout.setVisibility(View.GONE);
                }

            }
        }
        // One message handler serves every layout that assigned msgLayout. openChat reads the
        // selection again at click time.
        if (msgLayout != null) {
            msgLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openChat();
                }
            });
        }

        if (callLayout != null) {
            callLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The selection is read again at tap time. A null or empty position makes the
                    // tap do nothing.
                    Contact contact = contactManager.getSelectedContact();
                    if (contact.getPosition() != null && contact.getPosition().length() != 0) {
                        callPhone(contact.getPosition());
                    }
                }
            });
        }

        // The inflated tree is kept in rootView. refresh has an empty body in this class, so the
        // call has no effect here.
        rootView = root;
        refresh(true);
        return root;
    }

    private void showContactOptions(final Contact contact) {
        // The dialog and its listener are created only on the first call, so the listener keeps
        // the contact passed then. Within this screen every caller passes the same contact field.
        if (optionsDialog == null) {
            List<String> itemList = new ArrayList<>();
            optionsDialog = new BottomSelectDialog(
                    getContext(),
                    new BottomSelectDialog.OnBottomSelectListener() {
                        @Override
                        public void onChoice(boolean isTop) {
                            // The top choice opens the remark screen (60). The other choice asks the
                            // server to delete the contact.
                            if (isTop){
                                engine.showScreen(60);
                            }else {
                                // Deletion is refused for an online contact with a positive
                                // timestamp, for any contact while the class group has a negative
                                // id, and for public accounts. A short toast is shown in those
                                // cases instead.
                                if ((contact.isOnline()&&contact.timestamp>0) ||
                                        (AppUtils.isNotNull(group)&&group.groupId<0) ||
                                        contact instanceof TeacherContact) {
                                    showShortToast("该类型用户不能删除");
                                } else {
                                    ContactCustomDeleteProtocol req = new ContactCustomDeleteProtocol();
                                    req.command = 4665;
                                    // The contact is identified by getTimestamp. saveContactToDb
                                    // stores that value in contact_server_id, and the reply
                                    // handler looks rows up by that column.
                                    req.contactId = contact.getTimestamp();
                                    engine.sendRequest(new ServiceRequest(
                                            1, 0L, req.clientPack()));
                                    // The spinner stays until the ContactCustomDeleteProtocol
                                    // reply closes it in handleMessage.
                                    showInProgress(R.string.wait, true, true);
                                }
                            }

                        }
                    },
                    "备注名",
                    "删除联系人"
            );
        }
        // Calling this again while the dialog is already open does not show it a second time.
        if (!optionsDialog.isShowing()) optionsDialog.show();
    }

    @Override
    public void handleMessage(Bundle bundle) {
        // Replies are matched by protocol class. A pack of any other type falls through every
        // branch and is ignored.
        AbstractProtocol pack = (AbstractProtocol) bundle.get("pack");
        // The signed-in user's id scopes every table query below, because the tables hold rows for
        // more than one user.
        long userId = UserInfoManager.getInstance().getCurrentUser().getUserId();
        if (pack instanceof SafflowerCountProtocol) {
            // This branch expects the selected contact to be a StudentContact, since the cast is
            // made without a check.
            StudentContact student = (StudentContact) contactManager.getSelectedContact();
            student.count = ((SafflowerCountProtocol) pack).totalCount;
            safflowerCountView.setText(student.count + "朵小红花");
            cancelInProgress();
        } else if (pack instanceof ContactAddRequestProtocol) {
            // The spinner closes first, so every outcome of the add request ends it.
            cancelInProgress();
            ContactAddRequestProtocol rsp = (ContactAddRequestProtocol) pack;
            AlertDialog.Builder builder;

            // On a server error the dialog shows the server's error text, and its button only
            // closes the dialog.
            if (rsp.errorCode != 0) {
                builder = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.tip)
                        .setMessage(rsp.errorInfo)
                        .setNegativeButton(R.string.confirm, null);
            } else if (contactManager.getSelectedContact().isVisible()) {
                builder = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.wait_contact_verify)
                        .setNegativeButton(R.string.confirm, new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        engine.showScreen(3);
                                    }
                                });
            } else {
                builder = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.add_contact_success)
                        .setNegativeButton(R.string.confirm, new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        engine.showScreen(3);
                                    }
                                });
            }

            builder.show();
        } else if (pack instanceof ContactCustomDeleteProtocol) {
            ContactCustomDeleteProtocol rsp = (ContactCustomDeleteProtocol) pack;
            // On failure only a toast is shown, and no local data changes.
            if (rsp.errorCode != 0) {
                cancelInProgress();
                DataToast.makeText(mContext,rsp.errorInfo, Toast.LENGTH_SHORT).show();
            } else {
                Cursor cursor;
                // Both query arguments are bound as strings built from the numeric ids.
                String[] arg = new String[]{"" + rsp.contactId, "" + userId};
                cursor = database.rawQuery("select * from contact_table where contact_server_id = ? and userId=? ", arg);
                // When no local row matches, nothing is removed locally, but the success dialog
                // still appears.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The row's contact_id is the key that the group membership, info tables and
                    // topic lookup below all use.
                    long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                    // The first cursor is closed before the variable is reused for the membership
                    // query. The close after this block then closes that second cursor.
                    cursor.close();
                    String[] contactIds = new String[]{"" + contactId, "" + userId};
                    cursor = database.rawQuery("select * from group_member_table where group_member_id =?  and userId=? ", contactIds);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
                        AppLog.debug("delContact", "groupId=" + groupId);
                        // Only memberships with a positive group id are removed from in-memory
                        // groups. Every membership row is still dropped by the SQL delete below.
                        if (groupId > 0) {
                            contactManager.getGroupById(groupId).members.remove(contactManager.findContactById(contactId));
                        }
                        cursor.moveToNext();
                    }
                    // The in-memory friend list is updated before the rows go, and then four
                    // tables are cleared for this contact_id and user.
                    contactManager.getFriends().remove(contactManager.findContactById(contactId));
                    database.execSQL("delete from group_member_table where group_member_id=? and userId=? ", contactIds);
                    database.execSQL("delete from contact_table where contact_id=? and userId=? ", contactIds);
                    database.execSQL("delete from teacher_info_table where contact_id=? and userId=? ", contactIds);
                    database.execSQL("delete from parent_info_table where contact_id=? and userId=? ", contactIds);
                    // The global unread count is lowered by the topic's unread messages before the
                    // topic is removed, so the total matches the topics that remain.
                    Topic topic = MessageManager.getInstance().getTopicByReceiver(contactId, (short) 100);
                    if (topic != null) {
                        if (topic.unReadMsg > 0) {
                            MessageManager.getInstance().decreaseUnread(topic.unReadMsg);
                        }
                        MessageManager.getInstance().removeTopic(topic);
                    }
                }
                cursor.close();
                cancelInProgress();
                AlertDialog.Builder builder = new AlertDialog.Builder(engine.getHostActivity())
                        .setTitle(getString(R.string.tip))
                        .setMessage(R.string.contact_delete_ok)
                        .setPositiveButton(getString(R.string.confirm), new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming the success dialog returns to screen 3
                                        // without recreating it.
                                        engine.backToScreen(3, false);
                                    }
                                });
                builder.show();
            }
        } else if (pack instanceof HomePageTopicCountProtocol) {
            // A server error falls back to counting the author's topics in the local forum store.
            int topicCount = 0;
            HomePageTopicCountProtocol resp = (HomePageTopicCountProtocol) pack;
            if (resp.errorCode == 0) {
                topicCount = resp.topicCount;
                AppLog.info("dcc", "topic count = " + topicCount);
            } else {
                topicCount = ForumDao.getInstance().countTopicsByAuthor(
                        contactManager.getSelectedContact().getUserId());
            }

            // The count reaches checkItemLayout the same way whether it came from the server or
            // from the local store.
            checkItemLayout(topicCount);
        } else if (pack instanceof PubAccountPayAttentionProtocol) {
            PubAccountPayAttentionProtocol resp = (PubAccountPayAttentionProtocol) pack;
            if (resp.errorCode == 0) {
                // saveContactToDb closes the spinner and leaves the screen itself. Only the
                // failure path closes it here.
                saveContactToDb();
            } else {
                AppLog.info("dcc", "关注失败，请重新操作");
                cancelInProgress();
                showShortToast("关注失败，请重新操作");
            }
        } else if (pack instanceof PubAccountCancelAttentionProtocol) {
            PubAccountCancelAttentionProtocol resp = (PubAccountCancelAttentionProtocol) pack;
            if (resp.errorCode == 0) {
                // deleteContactLocal likewise closes the spinner and goes back, so only the
                // failure path does so here.
                deleteContactLocal();
            } else {
                AppLog.info("dcc", "取消关注失败，请重新操作");
                cancelInProgress();
                showShortToast("取消关注失败，请重新操作");
            }
        }
    }

    private void openAvatarPreview(String displayName, String avatarUrl) {
        // Without mounted external storage the preview is not opened and a toast explains why.
        if (!AppUtils.isSdCardMounted()) {
            Toast.makeText(engine.getHostActivity(), getString(R.string.tip_sdcard_cannot_use), Toast.LENGTH_SHORT).show();
            return;
        }
        // The user id and the public-account flag come from the current selection, not from the
        // arguments.
        Contact c = contactManager.getSelectedContact();
        String fullUrl = AppUtils.splitAndPick(false, avatarUrl);
        SettingsStore settings = SettingsStore.getInstance();
        // The title is cleared and the URL, user id and account flag are written to the shared
        // SettingsStore before screen 80 is shown.
        settings.setTitle("");
        settings.setImageUrl(fullUrl);
        settings.setUserId(c.getUserId());
        if (c instanceof TeacherContact) {
            settings.setPubAccount(true);
        } else {
            settings.setPubAccount(false);
        }

        engine.showScreen(80);
    }

    private void deleteContactLocal() {
        // The lookup matches contact_id against getUserId, the same value saveContactToDb writes
        // into contact_id when following.
        long contactServerId = contact.getUserId();
        long selfId = UserInfoManager.getInstance().getCurrentUser().getUserId();
        Cursor c;
        String[] arg = new String[]{"" + contactServerId, "" + selfId};
        c = database.rawQuery("select * from contact_table where contact_id = ? and userId=? ", arg);
        if (c.getCount() > 0) {
            c.moveToFirst();
            long contactId = c.getLong(c.getColumnIndex("contact_id"));
            String[] contactIds = new String[]{"" + contactId, "" + selfId};
            // The contact is removed from the official, all-contacts and friends lists before its
            // row is deleted. Only contact_table is cleared on this path.
            contactManager.getOfficialContacts().remove(contactManager.findContactById(contactId));
            contactManager.getAllContacts().remove(contact);
            contactManager.getFriends().remove(contactManager.findContactById(contactId));
            database.execSQL("delete from contact_table where contact_id=? and userId=? ", contactIds);
            Topic topic = MessageManager.getInstance().getTopicByReceiver(contactId, (short) 100);
            if (topic != null) {
                MessageManager.getInstance().removeTopic(topic);
            }
            // The topic found before removal is passed on. deleteSession returns at once when it
            // is null, when there is no network, or when no session is known.
            deleteSession(topic);
        }
        // The cursor, the spinner and the screen are closed whether or not a row matched.
        c.close();
        cancelInProgress();
        engine.goBack();
    }

    private void openPersonalTopic(Contact contact) {
        // Both a mounted external storage and enough free space are required, and each missing
        // condition shows its own toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (AppUtils.hasEnoughStorage()) {
                ForumPageState forumPageState = ForumPageState.getInstance();
                // The author is appended to the shared ForumPageState list before screen 71 opens.
                // Each call adds another entry, as the logged size shows.
                ForumAuthor author = new ForumAuthor(contact.getUserId(), contact.getClassName(), contact.getAccount(), 2);
                forumPageState.getItems().add(author);
                AppLog.info("FromPageType", "PersonalParamsList().size()=" + forumPageState.getItems().size());
                engine.showScreen(71);
            } else {
                Toast.makeText(engine.getHostActivity(), getString(R.string.tip_sdcard_nomore_space_personal), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(engine.getHostActivity(), getString(R.string.tip_sdcard_cannot_use_2), Toast.LENGTH_SHORT).show();
        }
    }

    // Stores the followed public account locally; name, signature and the empty fields are stored encrypted.
    private void saveContactToDb() {
        long contactServerId = contact.getUserId();
        long selfId = UserInfoManager.getInstance().getCurrentUser().getUserId();

        // The values line up with the column list below. The id goes to contact_id, the timestamp
        // to contact_server_id, and the getPhone value fills both the name and alias columns. The
        // school name goes to the signature column, the display name to the avatar column, the
        // account (or an empty string) to the avatar URL column, and 4 to contact_type.
        Object[] arg = new Object[]{
                contact.getUserId(),
                contact.getTimestamp(),
                DefaultAESUtil.INSTANCE.encrypt(contact.getPhone(),2),
                DefaultAESUtil.INSTANCE.encrypt(AppUtils.toPinyin(contact.getPhone()),2),
                "",
                DefaultAESUtil.INSTANCE.encrypt(contact.getPhone(),2),
                "",
                "",
                "",
                "",
                DefaultAESUtil.INSTANCE.encrypt("",2),
                DefaultAESUtil.INSTANCE.encrypt(contact.getSchoolName(),2),
                DefaultAESUtil.INSTANCE.encrypt("",2),
                contact.getDisplayName(),
                contact.getAccount()==null?"":contact.getAccount(),
                4,
                selfId
        };

        // The statement has 17 columns and 17 placeholders, so adding a column means changing the
        // array above in the same position.
        database.execSQL("insert into contact_table(" +
                "contact_id," +
                "contact_server_id," +
                "contact_name," +
                "contact_pinyin_name," +
                "contact_sex," +
                "contact_aliass," +
                "contact_friend_state," +
                "contact_preset," +
                "contact_verify," +
                "contact_level," +
                "contact_phone_number," +
                "contact_signature," +
                "contact_student_birthday," +
                "contact_avatar," +
                "contact_avatar_url," +
                "contact_type," +
                "userId" +
                ")" +
                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", arg);
        // followOfficialAccount is wired only in the public-account layout, which is built only
        // for a TeacherContact, so this cast matches that path.
        TeacherContact teacherContact = (TeacherContact) contact;
        teacherContact.setFlagged(true);
        contactManager.getOfficialContacts().add(teacherContact);
        // The followed account moves from the all-contacts list to the official list, found by the
        // same user id that was stored as contact_id.
        contactManager.getAllContacts().remove(contactManager.findContactById(contactServerId));

        cancelInProgress();
        engine.goBack();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDetach() {
        // The selection is cleared when the screen detaches, so the next screen does not see this
        // contact as current.
        ContactManager2.getInstance2().setCurrentContact(null);
        super.onDetach();
    }

    @Override
    public void refresh(boolean recreated) {
    }

    private void refreshTopicCount(){
        // The signature rows are laid out first. The topic count then comes from the server when a
        // network is available, or from the local forum store otherwise.
        updateSignatureView();
        if (checkNetConnected()) {
            requestTopicCount();
        } else {
            int topicCount = ForumDao.getInstance().countTopicsByAuthor(
                    contactManager.getSelectedContact().getUserId());
            checkItemLayout(topicCount);
        }
    }

    private void updateSignatureView() {
        Contact currentContact = contactManager.getSelectedContact();
        // The branches follow the same order as onCreateView. Public accounts and friend state 0 contacts
        // keep the sign view as set there.
        if (currentContact instanceof TeacherContact || currentContact.getRole() == 0) {

        } else if ((currentContact.getRole() == 1 || currentContact.getRole() == 3) && !currentContact.isOnline()) {
            // An empty school name hides the signature row. Otherwise the row shows the name and
            // takes the first-item background.
            if (isEmptyString(currentContact.getSchoolName())) {
                signLayout.setVisibility(View.GONE);
            } else {
                signView.setText(currentContact.getSchoolName());
                // The background change can reset padding, so the left padding is saved first and
                // restored, with both vertical paddings set to zero.
                int left = signLayout.getPaddingLeft();
                signLayout.setBackgroundResource(R.drawable.is_item_first_normal);
                signLayout.setPadding(left, 0, left, 0);
            }

        } else if (currentContact.getRole() == 1 && currentContact.isOnline() && (currentContact instanceof StudentContact)) {

        } else if (currentContact.getRole() == 1 && currentContact.isOnline() && currentContact instanceof ListContact) {
            ListContact listContact = (ListContact) currentContact;
            // These views exist only in the online teacher layout. If the method runs before they
            // are assigned, it makes no change.
            if (teacherInfoItem == null || teacherSignView == null) {
                return;
            }
            // With a position set, the first info item turns into a phone row titled with the
            // phone-number string, and the signature shows only if the school name is not empty.
            if (listContact.getPosition() != null && !listContact.getPosition().equalsIgnoreCase("")) {
                LinearLayout itemLL = (LinearLayout) teacherInfoItem.findViewById(R.id.list_item_bg);

                int paddingLeft = itemLL.getPaddingLeft();
                int paddingTop = itemLL.getPaddingTop();
                itemLL.setBackgroundResource(R.drawable.is_item_normal);
                itemLL.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                TextView titleTextView = (TextView) teacherInfoItem.findViewById(R.id.class_info_title);
                TextView infoTextView = (TextView) teacherInfoItem.findViewById(R.id.class_info);
                titleTextView.setText(R.string.phone_number);
                infoTextView.setText(listContact.getPosition());
                teacherInfoItem.setVisibility(View.VISIBLE);

                if (!isEmptyString(listContact.getSchoolName())) {
                    signView.setText(listContact.getSchoolName());
                    teacherSignView.setVisibility(View.VISIBLE);
                } else {
                    teacherSignView.setVisibility(View.GONE);
                }
            } else {
                // Without a position the phone row is hidden, and the signature block takes the
                // normal item background so it still looks like a standalone row.
                RelativeLayout signRl = (RelativeLayout) teacherSignView.findViewById(R.id.contact_detail_teacher_sign_bg);
                teacherInfoItem.setVisibility(View.GONE);
                if (!isEmptyString(listContact.getSchoolName())) {
                    signView.setText(listContact.getSchoolName());
                    teacherSignView.setVisibility(View.VISIBLE);
                    int paddingLeft = signRl.getPaddingLeft();
                    int paddingTop = signRl.getPaddingTop();
                    signRl.setBackgroundResource(R.drawable.is_item_normal);
                    signRl.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                } else {
                    teacherSignView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void requestTopicCount() {
        AppLog.info("dcc", "getPersonalPageTopicCountRemote");
        HomePageTopicCountProtocol req = new HomePageTopicCountProtocol();
        req.command = 4697;
        // The request asks about the selected contact. Its reply is handled in the
        // HomePageTopicCountProtocol branch of handleMessage.
        req.userId = contactManager.getSelectedContact().getUserId();
        byte[] pack = req.clientPack();
        // If packing returns null, no request is sent and no reply, and so no checkItemLayout
        // call, follows.
        if (pack != null) {
            engine.sendRequest(new ServiceRequest(1, 0L, pack));
        }
    }

    public void openChat() {
        Contact contact = contactManager.getSelectedContact();
        // An existing topic for this receiver is reused, so a chat opened twice does not create a
        // second topic.
        Topic topic = MessageManager.getInstance().getTopicByReceiverId(contact.getUserId());


        if (topic == null) {

            // A new topic takes the class name as its title and the current time as both its
            // creation and latest-receive times.
            topic = new Topic(contact.getUserId(), (short) 100);
            topic.setTopicTitle(contact.getClassName());
            topic.mLatestRecTime = new Date(System.currentTimeMillis());
            topic.mCreateTime = new Date(System.currentTimeMillis());

            // The new topic is saved to the database before it becomes the current topic.
            MessageManager.saveTopic(MicroSchoolDatabase.getDatabase(), topic);
        }
        MessageManager.getInstance().setCurrentTopic(topic);

        // The receiver is found through the current topic's receiver id, and its class name is
        // synced with the selected contact's.
        Contact receiver = contactManager.findContactById(MessageManager.getInstance().getCurrentTopic().mReceiverId);
        if (receiver != null) {
            receiver.setClassName(contact.getClassName());
        }

        engine.showScreen(10);
    }

    @Override
    protected void onRestoreInstanceMap(HashMap<String, Object> map) {
        // The selection that onCreateView reads lives in ContactManager2, so restoring its state
        // brings back this screen's contact.
        ContactManager2.getInstance2().restoreState(map);
    }

    @Override
    protected void onSaveInstanceMap(HashMap<String, Object> map) {
        // Saving goes through the same manager that restoring reads from.
        ContactManager2.getInstance2().saveState(map);
    }

    protected void followOfficialAccount(long contactServerId ) {
        // The spinner opens before packing. The follow branch of handleMessage closes it on
        // failure, and saveContactToDb closes it on success.
        showInProgress(R.string.attention_officalAccn_tip, true, true);
        PubAccountPayAttentionProtocol req = new PubAccountPayAttentionProtocol();
        req.command = 4729;
        req.guest = contactServerId;
        byte[] pack = req.clientPack();
        if (pack != null) {
            engine.sendRequest(new ServiceRequest(1, 0L, pack));
        }
    }

    public void deleteSession(Topic topic) {
        if (topic == null) {
            return;
        }
        AppLog.info("dcc", "requestDeleteSession() TopicScreen");

        // Without a network no delete request is sent, and the local deletion already done stays
        // as is.
        if (!checkNetConnected()) {
            return;
        }

        long selfId = UserInfoManager.getInstance().getCurrentUser().getUserId();
        // The session is looked up by the current user and the topic id. With no recorded session,
        // nothing is sent.
        MessageSendInfo sendInfo =
                MessageSyncSessionManager.getInstance().getSessionByTopic(
                        selfId, topic.mTopicId);

        if (sendInfo == null) {
            return;
        }
        showInProgress(
                R.string.submit_loading_tip,
                true,
                true);

        SessionPair pair = new SessionPair();
        pair.sessionID = sendInfo.getSessionIndex();
        pair.sessionType = sendInfo.getSessionType();

        // The request carries exactly one session pair, built from the session's index and type.
        SessionPair[] pairs = new SessionPair[1];
        pairs[0] = pair;

        DeleteMessageProtocol req = new DeleteMessageProtocol();
        req.command = 8475;
        req.sessions = pairs;

        byte[] pack = req.clientPack();

        if (pack != null) {
            engine.sendRequest(new ServiceRequest(
                    1, 0L, pack));
        }
    }

    protected void unfollowOfficialAccount(long contactServerId ) {
        // The spinner opens before packing. It is closed by the unfollow branch of handleMessage
        // on failure, or by deleteContactLocal on success.
        showInProgress(R.string.attention_cancel_officalAccn_tip, true, true);
        PubAccountCancelAttentionProtocol req = new PubAccountCancelAttentionProtocol();
        req.command = 4634;
        req.guest = contactServerId;
        byte[] pack = req.clientPack();
        if (pack != null) {
            engine.sendRequest(new ServiceRequest(1, 0L, pack));
        }
    }

}

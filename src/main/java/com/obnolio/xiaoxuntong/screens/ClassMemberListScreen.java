/*
 * Shows the members of the current class in a list with an alphabetical letter bar, plus a
 * floating overlay that displays the letter just touched. onInitData finds the class by the
 * engine's class id, sorts type 1 and type 2 members into two lists for ContactListAdapter, and
 * builds the letter index. Touching a letter maps it to an adapter row, scrolls there, and shows
 * the overlay, which a delayed task hides after 1.5 seconds. Pull-to-refresh sends a contact sync
 * request chosen by the user's role. A successful subscribe-state reply rebuilds the lists, and
 * any reply ends the refresh. The overlay lives in the window manager, so onDestroyView must
 * remove it.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.ContactParentProtocol;
import com.obnolio.microschool.protocol.ContactStudentProtocol;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.microschool.protocol.UserGetSubscribeStateProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.adapter.ContactListAdapter;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactBase;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ListContact;
import com.obnolio.xiaoxuntong.contact.SchoolContactGroup;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.widget.MyLetterListView;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 班级成员列表界面类
 */
public class ClassMemberListScreen extends BaseScreenFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshListener {
    private Context context;
    private ListView memberList;
    private SmartRefreshLayout refreshLayout;
    private MyLetterListView letterListView;
    private TextView overlayText;
    private ContactListAdapter adapter;

    /**
     * Rows the adapter shows first; onInitData only appends, so both lists must be cleared before
     * it runs again.
     */
    private List<Contact> primaryMembers = new ArrayList<>();
    private List<Contact> secondaryMembers = new ArrayList<>();
    //联系人管理类
    private ContactManager2 contactManager;

    private Handler handler;
    /**
     * Stays null when no class matches the id; the adapter, handler and hide task are then never
     * created.
     */
    private SchoolContactGroup classGroup;
    private HideOverlayTask hideOverlayTask;

    /**
     * 根据char 查找ListView 对应的位置: the member's row in the adapter, or -1 when the member has
     * no row there.
     */
    public int findLetterPosition(String c) {
        // Walks the class members in group order, using the same filters as getLetters, and
        // returns the adapter row of the first member whose note starts with c, ignoring case.
        // With notes "Li" and "Wang" and c "w", it returns Wang's row. The result is -1 when
        // nothing matches or when the match has type other than 1 or 2.
        int position = -1;
        List<Contact> shown = new ArrayList<>(primaryMembers); // the adapter's rows: primaryMembers, then secondaryMembers
        shown.addAll(secondaryMembers);
        for (ContactBase item : classGroup.members) {
            // Only level-1 entries are people; other levels are skipped before the cast to
            // Contact.
            if (item.getLevel() != 1) {
                continue;
            }

            Contact person = (Contact) item;
            // For users who are not teachers, online ListContact entries are left out, exactly as
            // in getLetters.
            if (engine.isTeacher() == false && person.isOnline() == true
                    && person instanceof ListContact) {
                continue;
            }
            // Empty notes are skipped, so substring(0, 1) always has a character to take.
            if (person.getNote().length() < 1) {
                continue;
            }
            String letter = "";
            letter = person.getNote().substring(0, 1);
            // For "#", the first note that starts with a digit wins; otherwise it falls through to
            // the literal comparison below.
            if ("#".equalsIgnoreCase(c)) {
                if (AppUtils.allStartWithDigit(new String[]{letter})) {
                    position = shown.indexOf(item);
                    break;
                }
            }
            if (person.getNote().substring(0, 1).equalsIgnoreCase(c)) {
                position = shown.indexOf(item);
                break;
            }
        }

        return position;
    }

    /**
     * 获取字母的索引
     */
    public Vector<String> getLetters() {
        // Builds the letter bar from the first character of each eligible note, upper-cased with
        // the default locale. Every digit collapses to "#", and duplicates are dropped while
        // keeping the order first seen: notes "wang", "Li", "3b", "Wu", "7" give [W, L, #].
        Vector<String> list = new Vector<String>();

        for (int i = 0; i < classGroup.members.size(); i++) {
            ContactBase itemData = (ContactBase) classGroup.members.get(i);
            if (itemData.getLevel() != 1) {
                continue;
            }

            Contact person = (Contact) itemData;
            if (engine.isTeacher() == false && person.isOnline() == true
                    && person instanceof ListContact) {
                continue;
            }

            if (person.getNote().length() < 1) {
                continue;
            }
            String n = person.getNote().substring(0, 1).toUpperCase(Locale.getDefault());
            if (AppUtils.allStartWithDigit(new String[]{n})) {
                if (list.contains("#")) {
                    continue;
                }
                n = "#";
            } else if (list.contains(n)) {
                continue;
            }

            list.add(n);
        }

        return list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载id为class_member_list_screen 的布局
        View rootView = inflater.inflate(AppResources.LayoutRes.class_member_list_screen, container,
                false);
        context = rootView.getContext();

        contactManager = ContactManager2.getInstance2();

        TopBar topBar = rootView.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(getString(StringRes2.member));
        topBar.getLeftBtn().setImageResource(DrawableRes2.icon_back_new);
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.goBackDefault();
            }
        });

        // Inflated with no parent and added straight to the window, so it floats over the screen.
        // The not-focusable and not-touchable flags let touches pass through it. If the add fails,
        // the error is printed and the screen carries on without a working overlay.
        overlayText = (TextView) inflater.inflate(LayoutRes.overlay, null);
        overlayText.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(overlayText, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        memberList = rootView.findViewById(IdRes2.class_member_list);
        letterListView = (MyLetterListView) rootView.findViewById(IdRes2.letter_list_view);

        refreshLayout = rootView.findViewById(IdRes2.srl_refresh);
        // Only pull-to-refresh is used; loading more at the bottom is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);

        onInitData();

        return rootView;
    }

    @Override
    protected void onInitData() {

        AppLog.debug("classId-->" + engine.loadClassId());
        //获取班内成员
        classGroup = contactManager.findClassWithMembers(engine.loadClassId());
        if (classGroup != null) {
            //切换到该班级组
            contactManager.setCurrentGroup(classGroup);
            //遍历班内所有成员, 按类型分组
            for (Contact member : classGroup.members) {
                // Members whose type is neither 1 nor 2 get no row in the list.
                if (member.getType() == 1) {
                    primaryMembers.add(member);
                } else if (member.getType() == 2) {
                    secondaryMembers.add(member);
                }
            }
            //为班级成员ListView生成适配器变量adapter
            adapter = new ContactListAdapter(context, primaryMembers, secondaryMembers);
            //将adapter与memberList绑定起来
            memberList.setAdapter(adapter);
            //adapter实现通讯录选择事件回调
            adapter.setOnSelectListener(new ContactListAdapter.OnContactSelectListener() {

                @Override
                public void onSelect(Contact contact) {
                    //将选中的成员赋值给全局manager变量
                    contactManager.setCurContact(contact);
                    engine.showScreenWithHistory(6);
                }
            });
            //设置letterListView的字母变化监听
            letterListView
                    .setOnTouchingLetterChangedListener(new LetterTouchListener());
            letterListView.setLetter(getLetters());

            // Handler() binds to the looper of the thread running onInitData; both the letter
            // callbacks and the hide task post through it.
            handler = new Handler();
            hideOverlayTask = new HideOverlayTask();
        }
    }

    @Override
    public void refresh(boolean bSyn) {

    }

    @Override
    public void handleMessage(Bundle msg) {
        AbstractProtocol pack = (AbstractProtocol) msg.get("pack");
        // Only a successful subscribe-state reply rebuilds the lists; other replies are ignored
        // apart from ending the refresh.
        if (pack instanceof UserGetSubscribeStateProtocol) {
            UserGetSubscribeStateProtocol pro = (UserGetSubscribeStateProtocol) pack;
            if (pro.errorCode == 0) {
                primaryMembers.clear();
                secondaryMembers.clear();
                onInitData();
            }
        }
        // Called for every message, even when no refresh is in progress.
        refreshLayout.finishRefresh();
    }

    private class LetterTouchListener implements MyLetterListView.OnLetterChangedListener {

        @Override
        public void onLetterChanged(String s) {

            int position = findLetterPosition(s);

            // A letter with no matching row does nothing, and the overlay keeps its current state.
            if (position != -1) {
                memberList.setSelection(position);
                overlayText.setText(s);
                overlayText.setVisibility(View.VISIBLE);
                // Any pending hide is cancelled first, so the overlay stays up for 1500 ms after
                // the last letter change rather than after the first.
                handler.removeCallbacks(hideOverlayTask);
                handler.postDelayed(hideOverlayTask, 1500);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // 下拉刷新: 按身份重新请求通讯录
    @Override
    public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        // The request type follows the role: teacher, then student mode, otherwise parent. All
        // three set the same sync type and push flag.
        if (engine.isTeacher()) {
            ContactTeacherProtocol pack = new ContactTeacherProtocol();
            pack.command = 4611;
            pack.synType = 2;
            pack.bPush = false;
            this.engine.sendMessage(new ServiceRequest(
                    1, 0, pack.clientPack()));
        } else if (engine.isStudentMode()) {
            ContactStudentProtocol pack = new ContactStudentProtocol();
            pack.command = 4723;
            pack.synType = 2;
            pack.bPush = false;
            this.engine.sendMessage(new ServiceRequest(
                    1, 0, pack.clientPack()));
        } else {
            ContactParentProtocol pack = new ContactParentProtocol();
            pack.command = 4625;
            pack.synType = 2;
            pack.bPush = false;
            this.engine.sendMessage(new ServiceRequest(
                    1, 0, pack.clientPack()));
        }
    }

    @Override
    public void onBack() {
        this.engine.goBackDefault();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (overlayText != null) {
            // Guarded with a catch, because the view may never have been added when addView failed
            // in onCreateView.
            try {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(overlayText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (overlayText != null) {
            // Hides the overlay in case a delayed hide task did not run before the fragment
            // detached.
            overlayText.setVisibility(View.GONE);
        }
    }

    //每次滚动字母条，设置一个定时任务，隐藏overlayText

    private class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    }
}

/*
 * Handles leave requests: static helpers map leave types and approval statuses to labels, colors
 * and backgrounds, and the singleton builds signed requests to list, submit and act on leaves and
 * to fetch kid and case lists. For non-teacher users the list and operate requests, and the kid
 * fields of a submitted leave, come from selectedKid. selectedKid is set when a child is chosen in
 * SelectChildRoleDialog, so it must be chosen before those calls. Registered views are visible
 * only while a kid is selected and are hidden again by resetSelectedKid. Symptom names are loaded
 * once into a static map when the singleton is first built.
 */
package com.obnolio.xiaoxuntong.manager.leave;

import android.content.Context;
import android.view.View;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ack.AckKidInfo;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.ack.askLeave.CaseDataInfo;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.AccountManager;
import com.obnolio.xiaoxuntong.manager.InspectionManager.BaseParams;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.obnolio.xiaoxuntong.widget.SelectChildRoleDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AskLeaveManager extends BaseParams implements SelectChildRoleDialog.OnRoleSelectListener {

    /**
     * Symptom name to 1-based position in the leave_symptom_list resource; shared by every
     * instance and filled only once.
     */
    public static TreeMap<String, Integer> leaveSymptomMap = new TreeMap<>();
    private static AskLeaveManager instance;
    private SelectChildRoleDialog roleDialog;
    /**
     * Names shown by the dialog, kept in the same order as kids so a selected position indexes
     * both lists alike.
     */
    private ArrayList<String> kidNames = new ArrayList<>();
    private ArrayList<AckKidInfo> kids = new ArrayList<>();
    /**
     * Views that should appear only while a kid is selected; screens add them through registerView
     * and remove them through unregisterView.
     */
    ArrayList<View> views = new ArrayList<>();

    /**
     * Null until a child is chosen, and cleared again by resetSelectedKid.
     */
    public AckKidInfo selectedKid;

    private AskLeaveManager() {
        if (leaveSymptomMap.isEmpty()) {
            // Needs a current screen from Engine at first construction; each name maps to its
            // index plus one, so the first entry maps to 1.
            String[] array = Engine.getInstance().getCurrentScreen().getMyResources().getStringArray(AppResources
                    .ArrayRes2.leave_symptom_list);
            for (int i = 0; i < array.length; ++i) {
                leaveSymptomMap.put(array[i], i + 1);
            }
        }
    }

    /**
     * Picks a status color, with one palette for the user's own posts and another for posts by
     * others; a status outside 0 to 3 returns 0, which is not a color resource.
     */
    public static int getStatusColor(Context mContext, int status, boolean isMyPost) {
        if (isMyPost) {
            switch (status) {
                case 0:
                    return mContext.getResources().getColor(AppResources.ColorRes2.ask_leave_disagree);
                case 1:
                case 2:
                case 3:
                    // These cases read the color through the current screen's resources, not
                    // through mContext.
                    return Engine.getInstance().getCurrentScreen().getResources().getColor(AppResources.ColorRes2
                            .ask_leave_backout);
            }
        } else {
            switch (status) {
                case 0:
                    return mContext.getResources().getColor(AppResources.ColorRes2.ask_leave_backlog);
                case 1:
                    return mContext.getResources().getColor(AppResources.ColorRes2.ask_leave_done);
                case 2:
                    return mContext.getResources().getColor(AppResources.ColorRes2.ask_leave_disagree);
                case 3:
                    return mContext.getResources().getColor(AppResources.ColorRes2.ask_leave_backout);
            }
        }
        // Reached for any status without a matching case in either branch.
        return 0;
    }

    public static AskLeaveManager getInstance() {
        if (instance == null) {
            instance = new AskLeaveManager();
        }
        return instance;
    }

    /**
     * Maps 1 and 2 to the two leave type labels; any other value gives an empty string.
     */
    public static String getLeaveTypeName(int type) {
        String leaveTypeName = "";
        if (type == 1) {
            leaveTypeName = "事假";
        } else if (type == 2) {
            leaveTypeName = "病假";
        }
        return leaveTypeName;
    }

    /**
     * Chooses a label by three switches: whether the user's userType is 1, whether the record is a
     * guardian one, and whether it is the user's own post. For own guardian posts only status 0
     * differs from the rest. Elsewhere each status has its own label, and values with no case keep
     * the empty default.
     */
    public static String getApprovalStatusText(int status, boolean isMyPost, boolean isGaurdian) {
        String text = "";
        boolean isTeacher = AccountManager.getInstance().getUserInfo().userType == 1;
        if (isTeacher) {
            if (isGaurdian) {
                if (isMyPost) {
                    if (status == 0) {
                        text = "未审阅";
                    } else {
                        text = "已审阅";
                    }
                } else {
                    switch (status) {
                        case 0:
                            text = "审批中";
                            break;
                        case 1:
                            text = "已拒绝";
                            break;
                        case 2:
                            text = "已同意";
                            break;
                        case 3:
                            text = "已撤销";
                            break;
                    }
                }
            } else {
                switch (status) {
                    case 0:
                        text = "审批中";
                        break;
                    case 1:
                        text = "不同意";
                        break;
                    case 2:
                        text = "已同意";
                        break;
                    default:
                        // Only this switch has a default, so any status above 2 here, such as 7,
                        // gets the same label as 3.
                        text = "已撤销";
                        break;
                }
            }
        } else {
            if (isGaurdian) {
                if (isMyPost) {
                    if (status == 0) {
                        text = "未审阅";
                    } else {
                        text = "已审阅";
                    }
                } else {
                    switch (status) {
                        case 0:
                            text = "审批中";
                            break;
                        // Status 1 has no label in the two switches of this non-teacher branch and
                        // returns an empty string.
                        case 1:
                            break;
                        case 2:
                            text = "已审阅";
                            break;
                        case 3:
                            text = "已撤销";
                            break;
                    }
                }
            } else {
                switch (status) {
                    case 0:
                        text = "审批中";
                        break;
                    case 1:
                        break;
                    case 2:
                        text = "已审阅";
                        break;
                    case 3:
                        text = "已撤销";
                        break;
                }
            }
        }
        return text;
    }

    /**
     * Builds the parameters for an action on one leave. For a non-teacher, selectedKid must
     * already be set, or reading its kidId fails.
     */
    private TreeMap<String, String> buildOperParams(long leaveId, int operType) {
        TreeMap<String, String> map = new TreeMap<>();
        addCommonParams(map);
        map.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        // Whether to send kidId is decided by Engine.isTeacher, while roleType below is decided by
        // the account's isTeacher.
        if (!Engine.getInstance().isTeacher()) {
            map.put("kidId", String.valueOf(selectedKid.kidId));
        }
        // 若是老师，固定传0
        map.put("roleType", AccountManager.getInstance().getUserInfo().isTeacher() ? "0" :
                String.valueOf(AccountManager.getInstance().getUserInfo().getRoleType()));
        map.put("leaveId", String.valueOf(leaveId));
        map.put("operType", String.valueOf(operType));
        return map;
    }

    /**
     * Packs the leave fields into an AckLeaveDataInfo and sends it as one string under
     * "leaveInfo", plus the user's mobile number.
     */
    private TreeMap<String, String> buildLeaveParams(long startDate, long endDate, int leaveType, String leaveDesc,
                                                     String leaveContent) {
        TreeMap<String, String> map = new TreeMap<>();
        addCommonParams(map);
        map.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        AckLeaveDataInfo leaveInfo = new AckLeaveDataInfo();
        leaveInfo.leaveStartTime = startDate;
        leaveInfo.leaveEndTime = endDate;
        leaveInfo.leaveType = leaveType;
        leaveInfo.leaveDesc = leaveDesc;
        leaveInfo.leaveContent = leaveContent;
        // Reads the field through the singleton and shadows it with a local; for a non-teacher it
        // must be non-null before the block below.
        AckKidInfo selectedKid = AskLeaveManager.getInstance().selectedKid;
        // 若是家长，填充以下3个域
        if (!Engine.getInstance().isTeacher()) {
            leaveInfo.kidId = selectedKid.kidId;
            leaveInfo.classId = selectedKid.classId;
            leaveInfo.leaveUser = selectedKid.kidId;
        }
        // Source is 2 when userType is 1 and 1 for any other user type.
        leaveInfo.source = AccountManager.getInstance().getUserInfo().userType == 1 ? 2 : 1;
        leaveInfo.roleType = AccountManager.getInstance().getUserInfo().getRoleType();

        map.put("leaveInfo", leaveInfo.toString());
        map.put("userMobile", AccountManager.getInstance().getUserInfo().getMobile());

        return map;
    }

    /**
     * Role 1 and role 2 each get their own theme color from the current screen; any other role
     * returns 0.
     */
    public static int getThemeColor(int roleType) {
        if (roleType == 1) {
            return Engine.getInstance().getCurrentScreen().getResources().getColor(AppResources.ColorRes2.theme_color);
        } else if (roleType == 2) {
            return Engine.getInstance().getCurrentScreen().getResources().getColor(AppResources.ColorRes2
                    .theme_color_baby);
        }
        return 0;
    }

    /**
     * Uses the same 1 and 2 leave types as getLeaveTypeName; other values return 0, not a
     * drawable.
     */
    public static int getLeaveTypeBackground(int leaveType) {
        if (leaveType == 1) {
            return AppResources.DrawableRes2.bg_leave_type_person;
        } else if (leaveType == 2) {
            return AppResources.DrawableRes2.bg_leave_type_illness;
        }
        return 0;
    }

    /**
     * Unlike buildPagedParams, roleType here is always the account's own role type, even for
     * teachers; the page size is fixed at Constants2.maxCount.
     */
    private TreeMap<String, String> buildListParams(int pageNum) {
        TreeMap<String, String> map = new TreeMap<>();
        addCommonParams(map);
        map.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        if (!Engine.getInstance().isTeacher()) {
            map.put("kidId", String.valueOf(selectedKid.kidId));
        }
        map.put("roleType", String.valueOf(AccountManager.getInstance().getUserInfo().getRoleType()));
        map.put("pageNum", String.valueOf(pageNum));
        map.put("pageSize", String.valueOf(Constants2.maxCount));
        return map;
    }

    private TreeMap<String, String> buildPagedParams(int pageNum) {
        TreeMap<String, String> map = new TreeMap<>();
        addCommonParams(map);
        map.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        if (!Engine.getInstance().isTeacher()) {
            map.put("kidId", String.valueOf(selectedKid.kidId));
        }
        // Teachers send "0" here; every other user sends the account's role type.
        map.put("roleType", AccountManager.getInstance().getUserInfo().isTeacher() ? "0" :
                String.valueOf(AccountManager.getInstance().getUserInfo().getRoleType()));
        map.put("pageNum", String.valueOf(pageNum));
        map.put("pageSize", String.valueOf(Constants2.maxCount));
        return map;
    }

    /**
     * Sets the view's visibility on registration so a screen created after a kid was chosen still
     * shows it, and one created before is hidden.
     */
    public void registerView(View view) {
        views.add(view);
        view.setVisibility(AskLeaveManager.getInstance().selectedKid == null ? View.GONE : View.VISIBLE);
    }

    /**
     * A screen hands its view back here when it is destroyed.
     */
    public void unregisterView(View view) {
        views.remove(view);
    }

    /**
     * Lists leaves with buildListParams, so teachers send their real role type; fetchPagedLeaves
     * sends "0" for them instead.
     */
    public void fetchLeaveList(String url, int pageNum, AckHttpCallback callback) {
        TreeMap<String, String> map = buildListParams(pageNum);
        map.put("sign", SignUtil.sign(map, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, map, new TypeToken<AckBase<ArrayList<AckLeaveDataInfo>>>() {
        }.getType(), callback);
    }

    /**
     * operType is sent unchanged, and its meaning is set by the caller and the server.
     */
    public void operateLeave(String url, long leaveId, int operType, AckHttpCallback callback) {
        TreeMap<String, String> map = buildOperParams(leaveId, operType);
        map.put("sign", SignUtil.sign(map, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, map, new TypeToken<AckBase<Object>>() {
        }.getType(), callback);
    }

    /**
     * The response is decoded as a list of AckLeaveDataInfo, the same type as the list calls.
     */
    public void submitLeave(String url, long startDate, long endDate, int leaveType, String leaveDesc,
                            String leaveContent, AckHttpCallback callback) {
        TreeMap<String, String> map = buildLeaveParams(startDate, endDate, leaveType, leaveDesc, leaveContent);
        map.put("sign", SignUtil.sign(map, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, map, new TypeToken<AckBase<ArrayList<AckLeaveDataInfo>>>() {
        }.getType(), callback);
    }

    /**
     * Unlike the other requests, no common parameters are added, so only xxtId and sign are sent.
     */
    public void fetchCaseList(String url, AckHttpCallback callback) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        map.put("sign", SignUtil.sign(map, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, map, new TypeToken<AckBase<ArrayList<CaseDataInfo>>>() {
        }.getType(), callback);
    }

    /**
     * Copies the entries into the manager's own list, so later changes to kidList do not reach
     * kids.
     */
    public void setKids(ArrayList<AckKidInfo> kidList) {
        kids.clear();
        kids.addAll(kidList);
    }

    public void showChildRoleDialog(ArrayList<AckKidInfo> kidList, BaseScreenFragment fragment) {
        showChildRoleDialog(kidList, fragment, null);
    }

    /**
     * Refreshes kids and kidNames, then reuses one dialog. It is shown again only when not already
     * added, and created with kidNames on first use.
     */
    public void showChildRoleDialog(ArrayList<AckKidInfo> kidList, BaseScreenFragment fragment, SelectChildRoleDialog.OnRoleSelectListener listener) {
        setKids(kidList);
        kidNames.clear();
        for (AckKidInfo kidInfo : kidList) {
            kidNames.add(kidInfo.kidName);
        }
        // A dialog that is already added is neither shown again nor recreated; only its cancelable
        // flag and listener are reset below.
        if (roleDialog != null && !roleDialog.isAdded()) {
            roleDialog.show(fragment.getFragmentManager(), "SelectChildRoleDialog");
        } else if (roleDialog == null) {
            roleDialog = SelectChildRoleDialog.newInstance(kidNames);
            roleDialog.show(fragment.getFragmentManager(), "SelectChildRoleDialog");
        }
        roleDialog.setCancelable(false);
        // Without a listener this manager handles the choice in onRoleSelected; a custom listener
        // replaces that, so selectedKid is then not set here.
        if (listener == null)
            roleDialog.setOnSelectRoleListener(this);
        else roleDialog.setOnSelectRoleListener(listener);
    }

    /**
     * Returns the internal list itself, so changes by the caller change the manager's kids.
     */
    public List<AckKidInfo> getKids() {
        return kids;
    }

    public void fetchPagedLeaves(String url, int pageNum, AckHttpCallback callback) {
        TreeMap<String, String> map = buildPagedParams(pageNum);
        map.put("sign", SignUtil.sign(map, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, map, new TypeToken<AckBase<ArrayList<AckLeaveDataInfo>>>() {
        }.getType(), callback);
    }

    public void fetchKidList(String url, AckHttpCallback callback) {
        TreeMap<String, String> map = new TreeMap<>();
        addCommonParams(map);
        map.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        map.put("sign", SignUtil.sign(map, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, map, new TypeToken<AckBase<ArrayList<AckKidInfo>>>() {
        }.getType(), callback);
    }

    /**
     * Only a visible dialog is dismissed; the instance is kept for the next showChildRoleDialog.
     */
    public void dismissRoleDialog() {
        if (roleDialog != null && roleDialog.isVisible()) {
            roleDialog.dismiss();
        }
    }

    public void showAllViews() {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the dialog, takes the kid at the chosen position from kids and reveals every
     * registered view. The position must be within kids, which setKids filled from the same list
     * as the dialog names.
     */
    @Override
    public void onRoleSelected(int position) {
        dismissRoleDialog();
        selectedKid = kids.get(position);
        showAllViews();
    }

    /**
     * Clears the choice on the singleton and hides every registered view, the inverse of
     * onRoleSelected; requests that need a kid cannot be built again until a new one is chosen.
     */
    public void resetSelectedKid() {
        AskLeaveManager.getInstance().selectedKid = null;
        for (View v : views) {
            v.setVisibility(View.GONE);
        }

    }

}

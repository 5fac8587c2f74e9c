/*
 * Turns a layout resource id and its inflated root view into the matching data binding object for
 * this app's screens. A static SparseIntArray maps each supported layout id to a local index from
 * 1 to 59. getDataBinder looks up that index and requires the root view to carry a tag. It then
 * sends indices 1 to 50 to createFirstRangeBinding and 51 to 59 to createSecondRangeBinding, where
 * each case checks the tag string before it builds its binding class. getLayoutId works the other
 * way, from a tag string back to a resource id by reflection on AppResources.LayoutRes, and
 * convertBrIdToString names the few BR property ids. The map is filled once in the static
 * initializer and only read after that.
 */
package com.obnolio.xiaoxuntong;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.databinding.AskLeaveBindingImpl;
import com.obnolio.xiaoxuntong.databinding.AskLeaveBindingImpl2;
import com.obnolio.xiaoxuntong.databinding.AltMineFragmentBindingImpl;
import com.obnolio.xiaoxuntong.databinding.CameraConfigBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ClassInspectionBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ClassInspectionDetailBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ClassInspectionEditBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ClassInspectionEditDetailBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ClassItemsBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ContactDetailBinding;
import com.obnolio.xiaoxuntong.databinding.DialogFragmentInputBindingImpl;
import com.obnolio.xiaoxuntong.databinding.EditImageGridBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ExtendedMenuBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ForumBindingImpl;
import com.obnolio.xiaoxuntong.databinding.HomeFragmentBindingImpl;
import com.obnolio.xiaoxuntong.databinding.HomeFragmentBindingImpl2;
import com.obnolio.xiaoxuntong.databinding.HomeLeaveBinding;
import com.obnolio.xiaoxuntong.databinding.InspectionNewInstanceBindingImpl;
import com.obnolio.xiaoxuntong.databinding.InspectionScoreSettingBindingImpl;
import com.obnolio.xiaoxuntong.databinding.LeaveDetailBindingImpl;
import com.obnolio.xiaoxuntong.databinding.LeaveListBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ListRefreshBindingImpl;
import com.obnolio.xiaoxuntong.databinding.LivePreviewBindingImpl;
import com.obnolio.xiaoxuntong.databinding.LoginActivityBindingImpl;
import com.obnolio.xiaoxuntong.databinding.MainTabBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ManageParentBindingImpl;
import com.obnolio.xiaoxuntong.databinding.MenuBindingImpl;
import com.obnolio.xiaoxuntong.databinding.MenuLayoutBindingImpl;
import com.obnolio.xiaoxuntong.databinding.MessageReceiptBindingImpl;
import com.obnolio.xiaoxuntong.databinding.MinePageBinding;
import com.obnolio.xiaoxuntong.databinding.MineFragmentBindingImpl;
import com.obnolio.xiaoxuntong.databinding.NewUiResourcesScreenBinding;
import com.obnolio.xiaoxuntong.databinding.OfficeTipBindingImpl;
import com.obnolio.xiaoxuntong.databinding.OperateLeaveBtn4TypeBinding;
import com.obnolio.xiaoxuntong.databinding.RecyclerRefreshBindingImpl;
import com.obnolio.xiaoxuntong.databinding.RegisterBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ReportAlbumBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ReportAlbumDetailBindingImpl;
import com.obnolio.xiaoxuntong.databinding.RequestTimeBindingImpl;
import com.obnolio.xiaoxuntong.databinding.RescheduleApplyBinding2;
import com.obnolio.xiaoxuntong.databinding.RescheduleBinding;
import com.obnolio.xiaoxuntong.databinding.RescheduleNoticeBindingImpl;
import com.obnolio.xiaoxuntong.databinding.RescheduleRecordBindingImpl;
import com.obnolio.xiaoxuntong.databinding.ScheduleBindingImpl;
import com.obnolio.xiaoxuntong.databinding.SchoolInspectionListBindingImpl;
import com.obnolio.xiaoxuntong.databinding.SchoolInspectionDetailBindingImpl;
import com.obnolio.xiaoxuntong.databinding.SchoolSituationBindingImpl;
import com.obnolio.xiaoxuntong.databinding.SendContentBinding;
import com.obnolio.xiaoxuntong.databinding.SettingFragmentBindingImpl;
import com.obnolio.xiaoxuntong.databinding.SignInMissionsBinding;
import com.obnolio.xiaoxuntong.databinding.SignInParentDetailBinding;
import com.obnolio.xiaoxuntong.databinding.SubstituteApplyBindingImpl;
import com.obnolio.xiaoxuntong.databinding.TaskDetailBindingImpl;
import com.obnolio.xiaoxuntong.databinding.TeacherHomeBindingImpl;
import com.obnolio.xiaoxuntong.databinding.TemplateTaskBinding;
import com.obnolio.xiaoxuntong.databinding.TitleDescBindingImpl;
import com.obnolio.xiaoxuntong.databinding.TopicListBindingImpl;
import com.obnolio.xiaoxuntong.databinding.WebPageAltBindingImpl;
import com.obnolio.xiaoxuntong.databinding.WebPageBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DataBinderMapper so the data binding runtime can ask it for bindings. It holds no
 * instance state, so every instance gives the same answers from the shared static map.
 */
public class LayoutBinderMapper extends DataBinderMapper {
  /**
   * Local indices start at 1 and run without gaps to 59. 0 is never used because
   * SparseIntArray.get returns 0 for an absent key, and the callers treat 0 as a layout this
   * mapper does not handle.
   */
  private static final int LAYOUT_ACCOUNTMANAGERDETAIL = 1;

  private static final int LAYOUT_ACTIVITYASKLEAVE = 2;

  private static final int LAYOUT_ACTIVITYASKLEAVERECORDLIST = 3;

  private static final int LAYOUT_ACTIVITYASKLEAVEREQUEST = 4;
  private static final int LAYOUT_ACTIVITYLEAVEDETAIL = 5;
  private static final int LAYOUT_ACTIVITYLEAVEREQUEST = 6;

  private static final int LAYOUT_ASKLEAVERECORDLISTSCREEN = 7;

  private static final int LAYOUT_BLCAMCONFIGDTBNGSCREEN = 8;

  private static final int LAYOUT_BOTTOM = 9;
  private static final int LAYOUT_CLASSINSPECTION = 10;
  private static final int LAYOUT_CLASSINSPECTIONDETAIL = 11;
  private static final int LAYOUT_CLASSINSPECTIONEDIT = 12;
  private static final int LAYOUT_CLASSINSPECTIONEDITDETAIL = 13;
  private static final int LAYOUT_CLASSINSPECTIONNEWINSTANCE = 14;

  private static final int LAYOUT_CLASSREPORTALBUM = 15;

  private static final int LAYOUT_CLASSREPORTALBUMDETAIL = 16;

  private static final int LAYOUT_CLASSSETTINGDTBNGSCREEN = 17;

  private static final int LAYOUT_DIALOGFRAGMENTINPUT = 18;
  private static final int LAYOUT_EXCEPTIONHANDLE = 19;

  private static final int LAYOUT_HOMESCREEN = 20;

  private static final int LAYOUT_INSPECTIONSCORESETTING = 21;

  private static final int LAYOUT_LOGINSCREEN = 22;

  private static final int LAYOUT_LOGINSCREENTEACHER = 23;

  private static final int LAYOUT_MEDIAPLAYERDTBNGSCREEN = 24;

  private static final int LAYOUT_MESSAGERECEIPT = 25;

  private static final int LAYOUT_MINEDTBNGSCREEN = 26;

  private static final int LAYOUT_NEWUIAPPLICATIONSPARENTSCREEN = 27;
  private static final int LAYOUT_NEWUIAPPLICATIONSTEACHERSCREEN = 28;

  private static final int LAYOUT_NEWUIAPPSMANAGEPARENTNORMALLAYOUT = 29;
  private static final int LAYOUT_NEWUIAPPSMANAGEPARENTZHAOTONGLAYOUT = 30;
  private static final int LAYOUT_NEWUIAPPSMANAGETEACHERNORMALLAYOUT = 31;
  private static final int LAYOUT_NEWUIAPPSMANAGETEACHERZHAOTONGLAYOUT = 32;

  private static final int LAYOUT_NEWUIMESSAGESSCREEN = 33;

  private static final int LAYOUT_NEWUIMINESETTINGSSCREENPARENT = 34;
  private static final int LAYOUT_NEWUIMINESETTINGSSCREENTEACHER = 35;

  private static final int LAYOUT_NEWUIRESOURCESSCREEN = 36;

  private static final int LAYOUT_OPERATELEAVEBTN4TYPE = 37;
  private static final int LAYOUT_RESCHEDULE = 38;
  private static final int LAYOUT_RESCHEDULEAPPLY = 39;
  private static final int LAYOUT_RESCHEDULEDETAIL = 40;
  private static final int LAYOUT_RESCHEDULENOTICE = 41;
  private static final int LAYOUT_RESCHEDULERECORD = 42;
  private static final int LAYOUT_SCHEDULE = 43;

  private static final int LAYOUT_SCHOOLINSPECTION = 44;

  private static final int LAYOUT_SCHOOLINSPECTIONDETAIL = 45;

  private static final int LAYOUT_SCHOOLSITUATION = 46;

  private static final int LAYOUT_SCREENLEAVEREQUEST = 47;

  private static final int LAYOUT_TEACHERAGGREATETOPICSCREEN = 48;
  private static final int LAYOUT_TOP1 = 49;
  /**
   * Index 50 is the last one the first factory method handles, since (50 - 1) / 50 = 0.
   */
  private static final int LAYOUT_TOPKT = 50;
  /**
   * Index 51 starts the second block, since (51 - 1) / 50 = 1. This layout and every later one
   * must have its case in createSecondRangeBinding, not createFirstRangeBinding.
   */
  private static final int LAYOUT_UILIVESCREEN = 51;

  private static final int LAYOUT_UISIGNINMAIN = 52;

  private static final int LAYOUT_UISIGNINPARENTDETAIL = 53;

  private static final int LAYOUT_UISIGNINPARENTSIGNINPUBLISH = 54;

  private static final int LAYOUT_UISIGNINTEACHERNEWTASK = 55;

  private static final int LAYOUT_UISIGNINTEACHERTASK = 56;

  private static final int LAYOUT_UISIGNINTEACHERTASKDETAIL = 57;
  private static final int LAYOUT_UISIGNINTEACHERTEMPLATEDETAIL = 58;
  /**
   * Highest index in use. A new layout would take 60, would need a put in the static block and a
   * case in createSecondRangeBinding, and would stay in that method's block up to index 100.
   */
  private static final int LAYOUT_UISTUDYANDEDUCATIONSCREEN = 59;
  /**
   * Keyed by the layout resource id from AppResources.LayoutRes and valued by the LAYOUT_ index.
   * The initial capacity of 59 equals the number of put calls in the static block, so filling it
   * needs no growth; a larger count would still work after a resize.
   */
  private static final SparseIntArray layoutIndexById = new SparseIntArray(59);

  /**
   * Builds the binding for local indices 1 to 50. The tag is compared against the exact string the
   * layout carries, "layout/<name>_0", and a match constructs the binding class listed for that
   * index. Any other tag throws IllegalArgumentException naming the layout and the received tag.
   * Which class each layout gets is set only by these cases and does not follow from the class
   * names, so it must be changed here when a layout's binding changes.
   */
  private final ViewDataBinding createFirstRangeBinding(DataBindingComponent bindingComponent, View view, int localizedLayoutId, Object tag) {
        switch (localizedLayoutId) {
            // Case labels are the LAYOUT_ constants, so each index can appear only once; two
            // constants with the same value would be rejected as duplicate case labels.
            case  LAYOUT_ACCOUNTMANAGERDETAIL: {
                // String.equals accepts any Object, so a tag that is not a String just fails the
                // match and reaches the throw below instead of failing with a cast error.
                if ("layout/account_manager_detail_0".equals(tag)) {
                    return new ContactDetailBinding(bindingComponent, view);
                }
                // Reached when the tag is set but differs, for example
                // "layout/activity_ask_leave_1" or a tag from another layout. The message includes
                // the received value to show what the view actually carried.
                throw new IllegalArgumentException("The tag for account_manager_detail is invalid. Received: " + tag);
            }
            case  LAYOUT_ACTIVITYASKLEAVE: {
                if ("layout/activity_ask_leave_0".equals(tag)) {
                    return new HomeLeaveBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_ask_leave is invalid. Received: " + tag);
            }
            case  LAYOUT_ACTIVITYASKLEAVERECORDLIST: {
                if ("layout/activity_ask_leave_record_list_0".equals(tag)) {
                    // activity_ask_leave_record_list builds RecyclerRefreshBindingImpl, while
                    // ask_leave_record_list_screen at index 7 builds LeaveListBindingImpl; the two
                    // cases are independent.
                    return new RecyclerRefreshBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_ask_leave_record_list is invalid. Received: " + tag);
            }
            case  LAYOUT_ACTIVITYASKLEAVEREQUEST: {
                if ("layout/activity_ask_leave_request_0".equals(tag)) {
                    return new RequestTimeBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_ask_leave_request is invalid. Received: " + tag);
            }
            case  LAYOUT_ACTIVITYLEAVEDETAIL: {
                if ("layout/activity_leave_detail_0".equals(tag)) {
                    return new LeaveDetailBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_leave_detail is invalid. Received: " + tag);
            }
            case  LAYOUT_ACTIVITYLEAVEREQUEST: {
                if ("layout/activity_leave_request_0".equals(tag)) {
                    // Index 6 builds AskLeaveBindingImpl2, while screen_leave_request at index 47
                    // builds AskLeaveBindingImpl. They are separate classes, and swapping the two
                    // constructors would change which binding each layout receives.
                    return new AskLeaveBindingImpl2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_leave_request is invalid. Received: " + tag);
            }
            case  LAYOUT_ASKLEAVERECORDLISTSCREEN: {
                if ("layout/ask_leave_record_list_screen_0".equals(tag)) {
                    return new LeaveListBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for ask_leave_record_list_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_BLCAMCONFIGDTBNGSCREEN: {
                if ("layout/bl_cam_config_dtbng_screen_0".equals(tag)) {
                    return new CameraConfigBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for bl_cam_config_dtbng_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_BOTTOM: {
                if ("layout/bottom_0".equals(tag)) {
                    return new MainTabBindingImpl(bindingComponent, view);
                }
                // The tag string uses the layout's resource name, here bottom. Renaming the layout
                // resource means changing this string, the error message and the put in the static
                // block together.
                throw new IllegalArgumentException("The tag for bottom is invalid. Received: " + tag);
            }
            case  LAYOUT_CLASSINSPECTION: {
                if ("layout/class_inspection_0".equals(tag)) {
                    return new ClassInspectionBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for class_inspection is invalid. Received: " + tag);
            }
            case  LAYOUT_CLASSINSPECTIONDETAIL: {
                if ("layout/class_inspection_detail_0".equals(tag)) {
                    return new ClassInspectionDetailBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for class_inspection_detail is invalid. Received: " + tag);
            }
            case  LAYOUT_CLASSINSPECTIONEDIT: {
                if ("layout/class_inspection_edit_0".equals(tag)) {
                    return new ClassInspectionEditBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for class_inspection_edit is invalid. Received: " + tag);
            }
            case  LAYOUT_CLASSINSPECTIONEDITDETAIL: {
                if ("layout/class_inspection_edit_detail_0".equals(tag)) {
                    return new ClassInspectionEditDetailBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for class_inspection_edit_detail is invalid. Received: " + tag);
            }
            case  LAYOUT_CLASSINSPECTIONNEWINSTANCE: {
                if ("layout/class_inspection_new_instance_0".equals(tag)) {
                    return new InspectionNewInstanceBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for class_inspection_new_instance is invalid. Received: " + tag);
            }
            case  LAYOUT_CLASSREPORTALBUM: {
                if ("layout/class_report_album_0".equals(tag)) {
                    return new ReportAlbumBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for class_report_album is invalid. Received: " + tag);
            }
            case  LAYOUT_CLASSREPORTALBUMDETAIL: {
                if ("layout/class_report_album_detail_0".equals(tag)) {
                    return new ReportAlbumDetailBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for class_report_album_detail is invalid. Received: " + tag);
            }
            case  LAYOUT_CLASSSETTINGDTBNGSCREEN: {
                if ("layout/class_setting_dtbng_screen_0".equals(tag)) {
                    return new SettingFragmentBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for class_setting_dtbng_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_DIALOGFRAGMENTINPUT: {
                if ("layout/dialog_fragment_input_0".equals(tag)) {
                    return new DialogFragmentInputBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_fragment_input is invalid. Received: " + tag);
            }
            case  LAYOUT_EXCEPTIONHANDLE: {
                if ("layout/exception_handle_0".equals(tag)) {
                    return new EditImageGridBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for exception_handle is invalid. Received: " + tag);
            }
            case  LAYOUT_HOMESCREEN: {
                if ("layout/home_screen_0".equals(tag)) {
                    // home_screen gets HomeFragmentBindingImpl, while new_ui_messages_screen at
                    // index 33 gets HomeFragmentBindingImpl2.
                    return new HomeFragmentBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for home_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_INSPECTIONSCORESETTING: {
                if ("layout/inspection_score_setting_0".equals(tag)) {
                    return new InspectionScoreSettingBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for inspection_score_setting is invalid. Received: " + tag);
            }
            case  LAYOUT_LOGINSCREEN: {
                if ("layout/login_screen_0".equals(tag)) {
                    // login_screen builds RegisterBindingImpl, and the teacher variant at index 23
                    // builds LoginActivityBindingImpl.
                    return new RegisterBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for login_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_LOGINSCREENTEACHER: {
                if ("layout/login_screen_teacher_0".equals(tag)) {
                    return new LoginActivityBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for login_screen_teacher is invalid. Received: " + tag);
            }
            case  LAYOUT_MEDIAPLAYERDTBNGSCREEN: {
                if ("layout/media_player_dtbng_screen_0".equals(tag)) {
                    return new LivePreviewBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for media_player_dtbng_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_MESSAGERECEIPT: {
                if ("layout/message_receipt_0".equals(tag)) {
                    return new MessageReceiptBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for message_receipt is invalid. Received: " + tag);
            }
            case  LAYOUT_MINEDTBNGSCREEN: {
                if ("layout/mine_dtbng_screen_0".equals(tag)) {
                    // mine_dtbng_screen uses MinePageBinding, a different class from those built
                    // for the two settings screens at indices 34 and 35.
                    return new MinePageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for mine_dtbng_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_NEWUIAPPLICATIONSPARENTSCREEN: {
                if ("layout/new_ui_applications_parent_screen_0".equals(tag)) {
                    return new ManageParentBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for new_ui_applications_parent_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_NEWUIAPPLICATIONSTEACHERSCREEN: {
                if ("layout/new_ui_applications_teacher_screen_0".equals(tag)) {
                    return new TeacherHomeBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for new_ui_applications_teacher_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_NEWUIAPPSMANAGEPARENTNORMALLAYOUT: {
                // The four new_ui_apps_manage_* layouts, indices 29 to 32, each construct a
                // different class: ClassItemsBindingImpl, MenuBindingImpl, ExtendedMenuBindingImpl
                // and MenuLayoutBindingImpl, in that order.
                if ("layout/new_ui_apps_manage_parent_normal_layout_0".equals(tag)) {
                    return new ClassItemsBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for new_ui_apps_manage_parent_normal_layout is invalid. Received: " + tag);
            }
            case  LAYOUT_NEWUIAPPSMANAGEPARENTZHAOTONGLAYOUT: {
                if ("layout/new_ui_apps_manage_parent_zhaotong_layout_0".equals(tag)) {
                    return new MenuBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for new_ui_apps_manage_parent_zhaotong_layout is invalid. Received: " + tag);
            }
            case  LAYOUT_NEWUIAPPSMANAGETEACHERNORMALLAYOUT: {
                if ("layout/new_ui_apps_manage_teacher_normal_layout_0".equals(tag)) {
                    return new ExtendedMenuBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for new_ui_apps_manage_teacher_normal_layout is invalid. Received: " + tag);
            }
            case  LAYOUT_NEWUIAPPSMANAGETEACHERZHAOTONGLAYOUT: {
                if ("layout/new_ui_apps_manage_teacher_zhaotong_layout_0".equals(tag)) {
                    return new MenuLayoutBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for new_ui_apps_manage_teacher_zhaotong_layout is invalid. Received: " + tag);
            }
            case  LAYOUT_NEWUIMESSAGESSCREEN: {
                if ("layout/new_ui_messages_screen_0".equals(tag)) {
                    return new HomeFragmentBindingImpl2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for new_ui_messages_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_NEWUIMINESETTINGSSCREENPARENT: {
                if ("layout/new_ui_mine_settings_screen_parent_0".equals(tag)) {
                    // Parent settings use AltMineFragmentBindingImpl, while teacher settings at
                    // index 35 use MineFragmentBindingImpl.
                    return new AltMineFragmentBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for new_ui_mine_settings_screen_parent is invalid. Received: " + tag);
            }
            case  LAYOUT_NEWUIMINESETTINGSSCREENTEACHER: {
                if ("layout/new_ui_mine_settings_screen_teacher_0".equals(tag)) {
                    return new MineFragmentBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for new_ui_mine_settings_screen_teacher is invalid. Received: " + tag);
            }
            case  LAYOUT_NEWUIRESOURCESSCREEN: {
                if ("layout/new_ui_resources_screen_0".equals(tag)) {
                    return new NewUiResourcesScreenBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for new_ui_resources_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_OPERATELEAVEBTN4TYPE: {
                if ("layout/operate_leave_btn_4_type_0".equals(tag)) {
                    return new OperateLeaveBtn4TypeBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for operate_leave_btn_4_type is invalid. Received: " + tag);
            }
            case  LAYOUT_RESCHEDULE: {
                if ("layout/reschedule_0".equals(tag)) {
                    return new RescheduleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for reschedule is invalid. Received: " + tag);
            }
            case  LAYOUT_RESCHEDULEAPPLY: {
                if ("layout/reschedule_apply_0".equals(tag)) {
                    return new RescheduleApplyBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for reschedule_apply is invalid. Received: " + tag);
            }
            case  LAYOUT_RESCHEDULEDETAIL: {
                if ("layout/reschedule_detail_0".equals(tag)) {
                    // reschedule_detail builds SubstituteApplyBindingImpl, not one of the
                    // Reschedule classes used by the neighbouring reschedule layouts.
                    return new SubstituteApplyBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for reschedule_detail is invalid. Received: " + tag);
            }
            case  LAYOUT_RESCHEDULENOTICE: {
                if ("layout/reschedule_notice_0".equals(tag)) {
                    return new RescheduleNoticeBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for reschedule_notice is invalid. Received: " + tag);
            }
            case  LAYOUT_RESCHEDULERECORD: {
                if ("layout/reschedule_record_0".equals(tag)) {
                    return new RescheduleRecordBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for reschedule_record is invalid. Received: " + tag);
            }
            case  LAYOUT_SCHEDULE: {
                if ("layout/schedule_0".equals(tag)) {
                    return new ScheduleBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for schedule is invalid. Received: " + tag);
            }
            case  LAYOUT_SCHOOLINSPECTION: {
                if ("layout/school_inspection_0".equals(tag)) {
                    return new SchoolInspectionListBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for school_inspection is invalid. Received: " + tag);
            }
            case  LAYOUT_SCHOOLINSPECTIONDETAIL: {
                if ("layout/school_inspection_detail_0".equals(tag)) {
                    return new SchoolInspectionDetailBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for school_inspection_detail is invalid. Received: " + tag);
            }
            case  LAYOUT_SCHOOLSITUATION: {
                if ("layout/school_situation_0".equals(tag)) {
                    return new SchoolSituationBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for school_situation is invalid. Received: " + tag);
            }
            case  LAYOUT_SCREENLEAVEREQUEST: {
                if ("layout/screen_leave_request_0".equals(tag)) {
                    // Counterpart of index 6: this layout takes AskLeaveBindingImpl without the 2
                    // suffix.
                    return new AskLeaveBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for screen_leave_request is invalid. Received: " + tag);
            }
            case  LAYOUT_TEACHERAGGREATETOPICSCREEN: {
                if ("layout/teacher_aggreate_topic_screen_0".equals(tag)) {
                    return new TopicListBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for teacher_aggreate_topic_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_TOP1: {
                if ("layout/top1_0".equals(tag)) {
                    // top1 and topkt build WebPageBindingImpl and WebPageAltBindingImpl
                    // respectively.
                    return new WebPageBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for top1 is invalid. Received: " + tag);
            }
            case  LAYOUT_TOPKT: {
                if ("layout/topkt_0".equals(tag)) {
                    return new WebPageAltBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for topkt is invalid. Received: " + tag);
            }
        }
        // Reached only for an index with no case above. Every index from 1 to 50 has one, so with
        // the current map getDataBinder never gets null from here.
        return null;
    }

    /**
     * Same check-then-construct pattern for indices 51 to 59, the second block of 50 picked in
     * getDataBinder. Indices 60 to 100 would also be sent here.
     */
    private final ViewDataBinding createSecondRangeBinding(DataBindingComponent bindingComponent, View view, int localizedLayoutId, Object tag) {
        switch (localizedLayoutId) {
            case  LAYOUT_UILIVESCREEN: {
                if ("layout/ui_live_screen_0".equals(tag)) {
                    // ui_live_screen is the first layout in this block and builds
                    // ForumBindingImpl.
                    return new ForumBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for ui_live_screen is invalid. Received: " + tag);
            }
            case  LAYOUT_UISIGNINMAIN: {
                if ("layout/ui_sign_in_main_0".equals(tag)) {
                    return new SignInMissionsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for ui_sign_in_main is invalid. Received: " + tag);
            }
            case  LAYOUT_UISIGNINPARENTDETAIL: {
                if ("layout/ui_sign_in_parent_detail_0".equals(tag)) {
                    return new SignInParentDetailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for ui_sign_in_parent_detail is invalid. Received: " + tag);
            }
            case  LAYOUT_UISIGNINPARENTSIGNINPUBLISH: {
                if ("layout/ui_sign_in_parent_sign_in_publish_0".equals(tag)) {
                    return new SendContentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for ui_sign_in_parent_sign_in_publish is invalid. Received: " + tag);
            }
            case  LAYOUT_UISIGNINTEACHERNEWTASK: {
                if ("layout/ui_sign_in_teacher_new_task_0".equals(tag)) {
                    return new TemplateTaskBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for ui_sign_in_teacher_new_task is invalid. Received: " + tag);
            }
            case  LAYOUT_UISIGNINTEACHERTASK: {
                if ("layout/ui_sign_in_teacher_task_0".equals(tag)) {
                    return new TaskDetailBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for ui_sign_in_teacher_task is invalid. Received: " + tag);
            }
            case  LAYOUT_UISIGNINTEACHERTASKDETAIL: {
                if ("layout/ui_sign_in_teacher_task_detail_0".equals(tag)) {
                    // ui_sign_in_teacher_task_detail builds ListRefreshBindingImpl, while
                    // ui_sign_in_teacher_task above builds TaskDetailBindingImpl; only these cases
                    // set that pairing.
                    return new ListRefreshBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for ui_sign_in_teacher_task_detail is invalid. Received: " + tag);
            }
            case  LAYOUT_UISIGNINTEACHERTEMPLATEDETAIL: {
                if ("layout/ui_sign_in_teacher_template_detail_0".equals(tag)) {
                    return new TitleDescBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for ui_sign_in_teacher_template_detail is invalid. Received: " + tag);
            }
            case  LAYOUT_UISTUDYANDEDUCATIONSCREEN: {
                if ("layout/ui_study_and_education_screen_0".equals(tag)) {
                    // Last case. Index 59 is the highest one the static block registers.
                    return new OfficeTipBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for ui_study_and_education_screen is invalid. Received: " + tag);
            }
        }
        // getDataBinder sends only indices 51 to 100 here and there are cases for 51 to 59, so
        // null comes back only for an index from 60 to 100 that was mapped but given no case.
        return null;
    }

    static {
        // Runs once during class initialization, which the JVM completes before any method of this
        // class runs, so the map is full before the first lookup. Each put ties one resource id to
        // its index. If the same id were put twice, only the later index would remain. An id left
        // out makes every lookup for that layout return 0, so getDataBinder returns null for it.
        layoutIndexById.put(AppResources.LayoutRes.account_manager_detail, LAYOUT_ACCOUNTMANAGERDETAIL);
        layoutIndexById.put(AppResources.LayoutRes.activity_ask_leave, LAYOUT_ACTIVITYASKLEAVE);
        layoutIndexById.put(AppResources.LayoutRes.activity_ask_leave_record_list, LAYOUT_ACTIVITYASKLEAVERECORDLIST);
        layoutIndexById.put(AppResources.LayoutRes.activity_ask_leave_request, LAYOUT_ACTIVITYASKLEAVEREQUEST);
        layoutIndexById.put(AppResources.LayoutRes.activity_leave_detail, LAYOUT_ACTIVITYLEAVEDETAIL);
        layoutIndexById.put(AppResources.LayoutRes.activity_leave_request, LAYOUT_ACTIVITYLEAVEREQUEST);
        layoutIndexById.put(AppResources.LayoutRes.ask_leave_record_list_screen, LAYOUT_ASKLEAVERECORDLISTSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.bl_cam_config_dtbng_screen, LAYOUT_BLCAMCONFIGDTBNGSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.bottom, LAYOUT_BOTTOM);
        layoutIndexById.put(AppResources.LayoutRes.class_inspection, LAYOUT_CLASSINSPECTION);
        layoutIndexById.put(AppResources.LayoutRes.class_inspection_detail, LAYOUT_CLASSINSPECTIONDETAIL);
        layoutIndexById.put(AppResources.LayoutRes.class_inspection_edit, LAYOUT_CLASSINSPECTIONEDIT);
        layoutIndexById.put(AppResources.LayoutRes.class_inspection_edit_detail, LAYOUT_CLASSINSPECTIONEDITDETAIL);
        layoutIndexById.put(AppResources.LayoutRes.class_inspection_new_instance, LAYOUT_CLASSINSPECTIONNEWINSTANCE);
        layoutIndexById.put(AppResources.LayoutRes.class_report_album, LAYOUT_CLASSREPORTALBUM);
        layoutIndexById.put(AppResources.LayoutRes.class_report_album_detail, LAYOUT_CLASSREPORTALBUMDETAIL);
        layoutIndexById.put(AppResources.LayoutRes.class_setting_dtbng_screen, LAYOUT_CLASSSETTINGDTBNGSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.dialog_fragment_input, LAYOUT_DIALOGFRAGMENTINPUT);
        layoutIndexById.put(AppResources.LayoutRes.exception_handle, LAYOUT_EXCEPTIONHANDLE);
        layoutIndexById.put(AppResources.LayoutRes.home_screen, LAYOUT_HOMESCREEN);
        layoutIndexById.put(AppResources.LayoutRes.inspection_score_setting, LAYOUT_INSPECTIONSCORESETTING);
        layoutIndexById.put(AppResources.LayoutRes.login_screen, LAYOUT_LOGINSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.login_screen_teacher, LAYOUT_LOGINSCREENTEACHER);
        layoutIndexById.put(AppResources.LayoutRes.media_player_dtbng_screen, LAYOUT_MEDIAPLAYERDTBNGSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.message_receipt, LAYOUT_MESSAGERECEIPT);
        layoutIndexById.put(AppResources.LayoutRes.mine_dtbng_screen, LAYOUT_MINEDTBNGSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.new_ui_applications_parent_screen, LAYOUT_NEWUIAPPLICATIONSPARENTSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.new_ui_applications_teacher_screen, LAYOUT_NEWUIAPPLICATIONSTEACHERSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.new_ui_apps_manage_parent_normal_layout, LAYOUT_NEWUIAPPSMANAGEPARENTNORMALLAYOUT);
        layoutIndexById.put(AppResources.LayoutRes.new_ui_apps_manage_parent_zhaotong_layout, LAYOUT_NEWUIAPPSMANAGEPARENTZHAOTONGLAYOUT);
        layoutIndexById.put(AppResources.LayoutRes.new_ui_apps_manage_teacher_normal_layout, LAYOUT_NEWUIAPPSMANAGETEACHERNORMALLAYOUT);
        layoutIndexById.put(AppResources.LayoutRes.new_ui_apps_manage_teacher_zhaotong_layout, LAYOUT_NEWUIAPPSMANAGETEACHERZHAOTONGLAYOUT);
        layoutIndexById.put(AppResources.LayoutRes.new_ui_messages_screen, LAYOUT_NEWUIMESSAGESSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.new_ui_mine_settings_screen_parent, LAYOUT_NEWUIMINESETTINGSSCREENPARENT);
        layoutIndexById.put(AppResources.LayoutRes.new_ui_mine_settings_screen_teacher, LAYOUT_NEWUIMINESETTINGSSCREENTEACHER);
        layoutIndexById.put(AppResources.LayoutRes.new_ui_resources_screen, LAYOUT_NEWUIRESOURCESSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.operate_leave_btn_4_type, LAYOUT_OPERATELEAVEBTN4TYPE);
        layoutIndexById.put(AppResources.LayoutRes.reschedule, LAYOUT_RESCHEDULE);
        layoutIndexById.put(AppResources.LayoutRes.reschedule_apply, LAYOUT_RESCHEDULEAPPLY);
        layoutIndexById.put(AppResources.LayoutRes.reschedule_detail, LAYOUT_RESCHEDULEDETAIL);
        layoutIndexById.put(AppResources.LayoutRes.reschedule_notice, LAYOUT_RESCHEDULENOTICE);
        layoutIndexById.put(AppResources.LayoutRes.reschedule_record, LAYOUT_RESCHEDULERECORD);
        layoutIndexById.put(AppResources.LayoutRes.schedule, LAYOUT_SCHEDULE);
        layoutIndexById.put(AppResources.LayoutRes.school_inspection, LAYOUT_SCHOOLINSPECTION);
        layoutIndexById.put(AppResources.LayoutRes.school_inspection_detail, LAYOUT_SCHOOLINSPECTIONDETAIL);
        layoutIndexById.put(AppResources.LayoutRes.school_situation, LAYOUT_SCHOOLSITUATION);
        layoutIndexById.put(AppResources.LayoutRes.screen_leave_request, LAYOUT_SCREENLEAVEREQUEST);
        layoutIndexById.put(AppResources.LayoutRes.teacher_aggreate_topic_screen, LAYOUT_TEACHERAGGREATETOPICSCREEN);
        layoutIndexById.put(AppResources.LayoutRes.top1, LAYOUT_TOP1);
        layoutIndexById.put(AppResources.LayoutRes.topkt, LAYOUT_TOPKT);
        // From here on the indices are above 50 and are handled by createSecondRangeBinding.
        layoutIndexById.put(AppResources.LayoutRes.ui_live_screen, LAYOUT_UILIVESCREEN);
        layoutIndexById.put(AppResources.LayoutRes.ui_sign_in_main, LAYOUT_UISIGNINMAIN);
        layoutIndexById.put(AppResources.LayoutRes.ui_sign_in_parent_detail, LAYOUT_UISIGNINPARENTDETAIL);
        layoutIndexById.put(AppResources.LayoutRes.ui_sign_in_parent_sign_in_publish, LAYOUT_UISIGNINPARENTSIGNINPUBLISH);
        layoutIndexById.put(AppResources.LayoutRes.ui_sign_in_teacher_new_task, LAYOUT_UISIGNINTEACHERNEWTASK);
        layoutIndexById.put(AppResources.LayoutRes.ui_sign_in_teacher_task, LAYOUT_UISIGNINTEACHERTASK);
        layoutIndexById.put(AppResources.LayoutRes.ui_sign_in_teacher_task_detail, LAYOUT_UISIGNINTEACHERTASKDETAIL);
        layoutIndexById.put(AppResources.LayoutRes.ui_sign_in_teacher_template_detail, LAYOUT_UISIGNINTEACHERTEMPLATEDETAIL);
        // Last put. Its index, 59, is the top of the range and matches the map's initial capacity.
        layoutIndexById.put(AppResources.LayoutRes.ui_study_and_education_screen, LAYOUT_UISTUDYANDEDUCATIONSCREEN);
    }

    /**
     * Creates the binding for a layout with a single root view. An unknown layout id gives null
     * without touching the view. A known one needs a non-null tag and is then handed to the
     * factory method for its index block, which either returns a new binding or throws on a tag
     * mismatch.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get gives 0 for an id that is not in the map, such as a layout this
        // mapper does not bind.
        int localizedLayoutId = layoutIndexById.get(layoutId);
        if(localizedLayoutId > 0) {
            // This is the view's plain tag, not a keyed tag, so the root view must hold the
            // "layout/<name>_0" string that the factory methods compare.
            Object tag = view.getTag();
            // The tag is checked before dispatch, so a missing tag fails with this message for
            // every known layout instead of showing up as a tag mismatch inside a factory method.
            if(tag == null) {
                // A plain RuntimeException, not IllegalArgumentException, so code that catches
                // only the mismatch exception thrown by the factory methods will not catch this
                // one.
                throw new RuntimeException("view must have a tag");
            }
            // Layout indices are handled in blocks of 50 per factory method
            switch((localizedLayoutId - 1) / 50) {
                // Indices 1 to 50 land here: (1 - 1) / 50 = 0 and (50 - 1) / 50 = 0.
                case 0: {
                    return createFirstRangeBinding(bindingComponent, view, localizedLayoutId, tag);
                }
                // Indices 51 to 100 land here: (51 - 1) / 50 = 1, and the highest index in use,
                // 59, gives 58 / 50 = 1. An index of 101 or more would give 2, match no case and
                // fall through to null.
                case 1: {
                    return createSecondRangeBinding(bindingComponent, view, localizedLayoutId, tag);
                }
            }
        }
        // Returned for ids missing from layoutIndexById and for an index whose block has no case
        // in the switch.
        return null;
    }

    /**
     * Overload for layouts inflated with several root views. For a known layout it checks the
     * first root's tag, but every path ends in null or the missing-tag exception, so for the
     * layouts in this map no binding is built through this overload.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        int localizedLayoutId = layoutIndexById.get(layoutId);
        if(localizedLayoutId > 0) {
            // A null or empty array returns null before any element is read, so views[0] below is
            // never out of bounds.
            if(views == null || 0 == views.length) {
                return null;
            }
            // Only the first root's tag is read; the other roots are not examined.
            Object tag = views[0].getTag();
            if(tag == null) {
                // Same message and exception type as the single-view overload, so both overloads
                // fail the same way for an untagged root.
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Lists the mappers this one depends on, so a caller that combines mappers can ask them as
     * well. The list always holds exactly one entry, and each call creates a new list and a new
     * mapper instance.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The fully qualified name selects the DataBinderMapperImpl from
        // androidx.databinding.library.baseAdapters.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Reverse lookup from a view tag to a layout resource id, returning 0 for anything it cannot
     * resolve. It cuts the name out of the tag, looks it up as a field of AppResources.LayoutRes
     * by reflection, and returns the id only when layoutIndexById also has it. That way it agrees
     * with getDataBinder on which layouts this mapper handles.
     */
    @Override
    public int getLayoutId(String tag) {
        // Tags have the form "layout/<name>_0", where <name> is the layout's resource name.
        if (tag == null || !tag.startsWith("layout/")) {
            // A null tag, an empty string, or a tag with any other prefix returns 0 here without
            // using reflection.
            return 0;
        }
        // The name is everything between the prefix and the last underscore. For
        // "layout/home_screen_0" the last '_' is at 18, so substring(7, 18) gives "home_screen".
        // Using the last underscore keeps underscores inside the name, as in "ui_sign_in_main".
        String name = tag.substring("layout/".length(), tag.lastIndexOf('_'));
        try {
            // getField finds only public fields, and getInt(null) reads the field as a static. A
            // name with no such field throws NoSuchFieldException, which is caught below.
            int layoutId = AppResources.LayoutRes.class.getField(name).getInt(null);
            // A field that exists but was never put into the map still gives 0, which matches
            // getDataBinder returning null for that id.
            return layoutIndexById.get(layoutId) > 0 ? layoutId : 0;
        } catch (ReflectiveOperationException e) {
            // Catches NoSuchFieldException and IllegalAccessException, both subclasses of
            // ReflectiveOperationException, so an unknown or unreadable name comes back as 0.
            return 0;
        }
    }

    /**
     * Turns a BR property id into its name for the five ids listed and returns null for any other.
     * The switch requires BR._all and the other ids to be compile-time int constants with distinct
     * values; two equal values would stop this class from compiling.
     */
    @Override
    public String convertBrIdToString(int localId) {
        switch (localId) {
            // In data binding, BR._all stands for all properties of an observable at once rather
            // than one named property.
            case BR._all:
                return "_all";
            case BR.clickHandler:
                return "clickHandler";
            case BR.callback:
                return "callback";
            case BR.editable:
                return "editable";
            case BR.leaveInfo:
                return "leaveInfo";
            // Any id not listed above, including one from another module's BR class, comes back as
            // null.
            default:
                return null;
        }
    }
}

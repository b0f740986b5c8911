/*
 * Shows a doctor's profile. It first renders whatever the launching intent carried, then fetches
 * full details with DoctorDetailRequest and renders again through refreshView(true). Friend state
 * lives in isFriend, and only updateFriendState changes it. That happens from the fetched relation
 * type, from a successful AddFriendActivity result, or from a friend-agree broadcast naming this
 * doctor. One onClick dispatches by view identity to these actions: avatar preview, practice
 * organisation screen, intro toggle, home-screen shortcut popup, chat or friend request, and the
 * calendar/schedule tab switch. The broadcast receiver registered in initData is unregistered in
 * onDestroy.
 */
package com.zenvator.doctor.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.transition.Transition;
import com.zenvator.adapter.CalendarAdapter;
import com.zenvator.adapter.ScheduleGridAdapter;
import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.doctor.dialog.RemindCompleteInfoDialog;
import com.zenvator.doctor.request3.DoctorDetailRequest;
import com.zenvator.doctor.ui.center.PracticeOrgActivity;
import com.zenvator.doctor.ui.login.YibaoStartActivity;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.Logger;
import com.zenvator.image.ShortcutHelper;
import com.zenvator.image.ValueHelper;
import com.zenvator.network.ApiRequest;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.widget.ListPopup;
import com.zenvator.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生详情(增加医生/打开聊天)
 */
public class DoctorInfoActivity extends YibaoActivity implements View.OnClickListener {

  private ImageView ivRight, ivHead;
  private ListView lvConsultCalendar, lvSingleService;
  private TextView tvName, tvTitle, tvAddDoctor, tvRoom, tvHospital;
  private ProgressBar pbGood, pbNormal, pbBad;
  private LinearLayout llPractice;
  private TextView tvPracticeHospital, tvPracticeRoom;
  private LinearLayout llDoctorIntro;
  private TextView tvDoctorIntro, tvDoctorDesc, tvDoctorExports, tvDoctorIntroHint;
  private LinearLayout llDoctorIntroContent;
  private TextView tvConsultCalendar, tvDoctorSchedule;
  private View llConsultCalendar;
  private GridView gvDoctorSchedule;
  private View btnSendMessage;
  private Drawable arrowUpDrawable, arrowDownDrawable;
  private ServiceAdapter serviceAdapter;
  private CalendarAdapter calendarAdapter;
  private ScheduleGridAdapter scheduleAdapter;

  /**
   * The bean being displayed. It is built from intent extras in initData and then replaced
   * wholesale by the server result in loadDoctorInfo.
   */
  private DoctorInfo doctor;
  /**
   * Stays null until the avatar load callback in refreshView delivers a bitmap, so a shortcut
   * created before then is given null as its bitmap.
   */
  private Bitmap avatarBitmap;
  /**
   * Mirrors whether the intro content is shown. It is changed only through setIntroExpanded so
   * that the arrow, label and visibility stay in step.
   */
  private boolean expanded = false;
  /**
   * Read by the send-message click to choose between chat and the friend-request dialog.
   */
  private boolean isFriend = false;
  /**
   * Re-read from prefs on every add-friend attempt, so the empty initial value is never the one
   * checked.
   */
  private String userStatus = "";
  private String noServiceText, freeText;

  /**
   * ICON_IDS, TITLE_IDS and DESC_IDS are parallel arrays indexed by service type minus one: type 1
   * uses index 0 and type 6 uses index 5. All three must keep the same length and order.
   */
  private final static int[] ICON_IDS = {R.drawable.yb_msg_zx,
      R.drawable.yb_msg_ly, R.drawable.yb_msg_mz, R.drawable.yb_msg_bgjd, R.drawable.yb_msg_yygh, R.drawable.yb_msg_hz};

  private final static int[] TITLE_IDS = {R.string.msg_sz, R.string.msg_ly, R.string.msg_mz, R.string.msg_report,
      R.string.msg_yygh, R.string.hz_consult};

  private final static int[] DESC_IDS = {R.string.medical_single_info_sz, R.string.medical_single_info_ly,
      R.string.medical_single_info_mz, R.string.medical_single_info_bgjd, R.string.medical_single_info_yygh,
      R.string.medical_single_info_hz};


  @Override
  protected int getLayoutResId() {
    return R.layout.activity_doctor_info;
  }

  @Override
  protected void initViews() {
    this.setTitleWithBack(R.string.doctor_detail_info,true);
    ivRight = (ImageView) findViewById(R.id.ivRight);
    ivRight.setImageResource(R.drawable.yb_title_more_selector);
    ivRight.setVisibility(View.VISIBLE);

    lvConsultCalendar = (ListView) findViewById(R.id.lv_consult_calendar);

    ivHead = (ImageView) findViewById(R.id.iv_head);
    tvName = (TextView) findViewById(R.id.tv_name);
    tvTitle = (TextView) findViewById(R.id.tv_title);
    tvAddDoctor = (TextView) findViewById(R.id.tv_add_doctor);
    tvRoom = (TextView) findViewById(R.id.tv_room);
    tvHospital = (TextView) findViewById(R.id.tv_hospital);

    pbGood = (ProgressBar) findViewById(R.id.pb_good);
    pbNormal = (ProgressBar) findViewById(R.id.pb_normal);
    pbBad = (ProgressBar) findViewById(R.id.pb_bad);

    llPractice = (LinearLayout) findViewById(R.id.ll_practice);
    tvPracticeHospital = (TextView) findViewById(R.id.tv_practice_hospital);
    tvPracticeRoom = (TextView) findViewById(R.id.tv_practice_room);

    llDoctorIntro = (LinearLayout) findViewById(R.id.ll_doctor_intro);
    tvDoctorIntro = (TextView) findViewById(R.id.tv_doctor_intro);
    tvDoctorDesc = (TextView) findViewById(R.id.tv_doctor_desc);
    tvDoctorExports = (TextView) findViewById(R.id.tv_doctor_exports);
    tvDoctorIntroHint = (TextView) findViewById(R.id.tv_doctor_intro_hint);
    llDoctorIntroContent = (LinearLayout) findViewById(R.id.ll_doctor_intro_content);

    tvDoctorSchedule = (TextView) findViewById(R.id.tv_doctor_shedule);
    gvDoctorSchedule = (GridView) findViewById(R.id.gv_doctor_shedule);

    tvConsultCalendar = (TextView) findViewById(R.id.tv_consult_calendar);
    // Marks the consult calendar tab as selected at start. After that, the two tabs' selected
    // states are switched only in onClick.
    tvConsultCalendar.setSelected(true);
    llConsultCalendar = findViewById(R.id.ll_consult_calendar);
    lvConsultCalendar = (ListView) findViewById(R.id.lv_consult_calendar);

    lvSingleService = (ListView) findViewById(R.id.lv_single_service);

    btnSendMessage = findViewById(R.id.btn_send_message);
  }

  @Override
  protected void initData() {
    // Registered before anything else so it pairs with the unregister call in onDestroy.
    registerFriendReceiver();
    doctor = (DoctorInfo) getIntent().getSerializableExtra("doctor_bean");
    // Without a serialized bean, a partial one is assembled from separate extras. The keys uid,
    // imid, name and imgUrl are the same ones written into the shortcut bundle in onClick.
    if (doctor == null) {
      doctor = new DoctorInfo();
      doctor.setDocName(getIntent().getStringExtra("name"));
      doctor.setId(getIntent().getStringExtra("uid"));
      doctor.setImid(getIntent().getStringExtra("imid"));
      doctor.setAvatar(getIntent().getStringExtra("imgUrl"));
    }

    noServiceText = getString(R.string.no_such_service);
    freeText = getString(R.string.yb_free);

    arrowUpDrawable = getResources().getDrawable(R.drawable.yb_arrow_up);
    arrowDownDrawable = getResources().getDrawable(R.drawable.yb_arrow_down);
    // setCompoundDrawables draws a drawable only within its bounds, so each arrow gets bounds at
    // its minimum size before setIntroExpanded uses it.
    arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
    arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(), arrowDownDrawable.getMinimumHeight());
    scheduleAdapter = new ScheduleGridAdapter(this);
    gvDoctorSchedule.setAdapter(scheduleAdapter);
    // Grid spacing goes through AutoLayoutHelper.scale so the gap follows the same screen scaling
    // as the rest of the layout.
    gvDoctorSchedule.setHorizontalSpacing(AutoLayoutHelper.scale(2));
    gvDoctorSchedule.setVerticalSpacing(AutoLayoutHelper.scale(2));
    calendarAdapter = new CalendarAdapter(this);
    lvConsultCalendar.setAdapter(calendarAdapter);
    serviceAdapter = new ServiceAdapter(this);
    lvSingleService.setAdapter(serviceAdapter);
    // 初始化单项服务数据
    List<DoctorInfo.SingleService> services = new ArrayList<>();
    // Placeholder services of types 1 and 2 fill the list before the network reply. refreshView
    // replaces them only when the server returns a non-null service list.
    services.add(new DoctorInfo.SingleService(1));
    services.add(new DoctorInfo.SingleService(2));
    serviceAdapter.addAll(services);
    // The false flag renders intent data without saving the avatar and without touching friend
    // state; both are left for the server response.
    refreshView(false);
    loadDoctorInfo();
    // The intro starts expanded, so its label shows the collapse text and the up arrow.
    this.setIntroExpanded(true);
  }

  @Override
  protected void initListeners() {
    ivHead.setOnClickListener(this);
    llPractice.setOnClickListener(this);
    llDoctorIntro.setOnClickListener(this);
    tvAddDoctor.setOnClickListener(this);
    ivRight.setOnClickListener(this);
    tvConsultCalendar.setOnClickListener(this);
    tvDoctorSchedule.setOnClickListener(this);
    btnSendMessage.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v == ivHead) { // 头像
      // Preview opens only when there is an avatar path. The URL is built with the same
      // getDownloadUrl arguments that refreshView uses to load the head image.
      if (!TextUtils.isEmpty(doctor.getAvatar())) {
        PhotoPreviewIntent previewIntent = new PhotoPreviewIntent(this);
        previewIntent.setPhotoUrl(getPrefs().getDownloadUrl(doctor.getAvatar(), doctor.getId(), 1));
        startActivity(previewIntent);
      }
    } else if (v == llPractice) {
      Intent intent = new Intent(this, PracticeOrgActivity.class);
      intent.putExtra("doctorId", doctor.getId());
      startActivity(intent);
    } else if (v == llDoctorIntro) {
      // The click toggles the intro section. setIntroExpanded flips the expanded flag,
      // the arrow, the label and the content visibility together.
      setIntroExpanded(!expanded);
    } else if (v == ivRight) {
      // The popup holds a single item at position 0, which adds a desktop shortcut for this
      // doctor.
      ListPopup listPopup = new ListPopup(this, v);
      listPopup.addItem(0, getString(R.string.yb_add_to_desktop));
      listPopup.setOnPopupItemClickListener(new ListPopup.OnPopupItemClickListener() {

        @Override
        public boolean onPopupItemClick(int position) {
          switch (position) {
            case 0: {
              // The shortcut is first updated by name, then created. Its bundle carries type 0
              // plus the doctor's id, imid, name and avatar, and avatarBitmap serves as the icon
              // image.
              ShortcutHelper.updateShortcut(DoctorInfoActivity.this,
                  doctor.getDocName());
              Logger.logInfo("DoctorInfo", "zww==================== CREATE_SHORTCUT !!!");
              Bundle bundle = new Bundle();
              bundle.putInt("type", 0);
              bundle.putString("uid", doctor.getId());
              bundle.putString("imid", doctor.getImid());
              bundle.putString("name", doctor.getDocName());
              bundle.putString("imgUrl", doctor.getAvatar());
              ShortcutHelper.createShortcut(
                  DoctorInfoActivity.this,
                  YibaoStartActivity.class, doctor.getDocName(),
                  R.drawable.app_icon, avatarBitmap, bundle);
              showToast(R.string.added);
              break;
            }
          }
          return false;
        }
      });
      listPopup.show();
    } else if (v == btnSendMessage) {
      // A friend goes straight to chat. A non-friend gets a two-button prompt, and only its
      // positive button does anything.
      if (isFriend) {
        startChat(doctor.getId(), doctor.getImid(), doctor.getDocName(), 4, 1);
      } else {
        MessageDialog.showTwoButtons(this, getString(R.string.yb_tips), getString(R.string.buddy_validation_message), getString(R.string.yb_cancel), getString(R.string.add_friend), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE: {
                // Same status gate as the add-doctor button. Values 1 or 3 show the complete-info
                // dialog, and 0 or 8 show a one-button notice. Any other value, including an empty
                // string or a missing pref (equals returns false for null), opens
                // AddFriendActivity. For example, status 2 leads to AddFriendActivity with request
                // code 100.
                userStatus = getPrefs().getString("userStatus");
                if ("1".equals(userStatus) || "3".equals(userStatus)) {
                  RemindCompleteInfoDialog.display(DoctorInfoActivity.this);
                } else if ("0".equals(userStatus) || "8".equals(userStatus)) {
                  MessageDialog.showOneButton(DoctorInfoActivity.this, getString(R.string.yb_tips), getString(R.string.no_auditing_note_dialog_content), getString(R.string.yb_know_the), null);
                } else {
                  Intent intent = new Intent(DoctorInfoActivity.this, AddFriendActivity.class);
                  intent.putExtra("doctorId", doctor.getId());
                  // Request code 100 is the one onActivityResult checks to mark the doctor as a
                  // friend.
                  startActivityForResult(intent, 100);
                }
                break;
              }
            }
          }
        });
      }
    } else if (v == tvAddDoctor) {
      // Gates on the user's status exactly like the dialog path above. The add screen opens only
      // when the doctor is not already a friend; updateFriendState also disables this button in
      // that case.
      userStatus = getPrefs().getString("userStatus");
      if ("1".equals(userStatus) || "3".equals(userStatus)) {
        RemindCompleteInfoDialog.display(DoctorInfoActivity.this);
      } else if ("0".equals(userStatus) || "8".equals(userStatus)) {
        MessageDialog.showOneButton(DoctorInfoActivity.this, getString(R.string.yb_tips),
            getString(R.string.no_auditing_note_dialog_content),
            getString(R.string.yb_know_the), null);
      } else {
        // 添加好友
        if (!isFriend) {
          Intent intent0 = new Intent(this, AddFriendActivity.class);
          intent0.putExtra("doctorId", doctor.getId());
          startActivityForResult(intent0, 100);
        }
      }
    } else if (v == tvConsultCalendar) {
      // The two tabs are exclusive: each click selects one label and shows only its content, the
      // calendar list or the schedule grid.
      tvConsultCalendar.setSelected(true);
      tvDoctorSchedule.setSelected(false);
      llConsultCalendar.setVisibility(View.VISIBLE);
      gvDoctorSchedule.setVisibility(View.GONE);
    } else if (v == tvDoctorSchedule) {
      tvConsultCalendar.setSelected(false);
      tvDoctorSchedule.setSelected(true);
      llConsultCalendar.setVisibility(View.GONE);
      gvDoctorSchedule.setVisibility(View.VISIBLE);
    }
  }

  private void setIntroExpanded(boolean expand) {
    // Sets the flag, arrow, label and content visibility in one place so they cannot drift apart.
    expanded = expand;
    tvDoctorIntro.setCompoundDrawables(null, null, expanded ? arrowUpDrawable : arrowDownDrawable, null);
    tvDoctorIntro.setText(expanded ? R.string.yb_unexpand : R.string.yb_expand);
    llDoctorIntroContent.setVisibility(expanded ? View.VISIBLE : View.GONE);
  }

  /**
   * 注册广播
   */
  private void registerFriendReceiver() {
    IntentFilter filter = new IntentFilter();
    // The action string must match the one checked again in onReceive.
    filter.addAction("com.zenvator.doctor.lk.push.friend.new.agree");
    registerReceiver(friendAgreeReceiver, filter);
  }

  /**
   * 关闭广播
   */
  private void unregisterFriendReceiver() {
    if (friendAgreeReceiver != null) {
      unregisterReceiver(friendAgreeReceiver);
    }
  }

  /**
   * 接收好友回调信息
   */
  public BroadcastReceiver friendAgreeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only a non-empty friendId equal to this doctor's id flips the screen to friend. Broadcasts
      // about other doctors are ignored.
      if ("com.zenvator.doctor.lk.push.friend.new.agree".equals(intent.getAction())) {
        String friendId = intent.getStringExtra("friendId");
        if (!TextUtils.isEmpty(friendId) && doctor.getId().equals(friendId)) {
          updateFriendState(true);
        }
      }
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterFriendReceiver();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request 100 with RESULT_OK counts. A cancelled add screen leaves friend state
    // unchanged.
    if (requestCode == 100 && resultCode == RESULT_OK) {
      updateFriendState(true);
    }
  }

  private void loadDoctorInfo() {
    final DoctorDetailRequest request = new DoctorDetailRequest(this);
    // Fetches by the id taken from the intent. On success the whole bean is replaced, so fields
    // supplied only by the intent are no longer used.
    request.setParams(doctor.getId());
    request.setCallback(new ApiRequest.ResultCallback<DoctorInfo>() {
      @Override
      public void onSuccess(String apiName, String message, DoctorInfo data) {
        doctor = data;
        refreshView(true);
      }

      @Override
      public void onError(String apiName, String error, int statusCode) {
        // On failure the error text is toasted and the screen keeps showing the intent-derived
        // data.
        showToast(error);
      }
    });
    request.executeWithProgress(true);
  }

  private void refreshView(boolean refresh) {
    Logger.logInfo("DoctorInfo", "zw doctorName = " + doctor.getDocName());
    Logger.logInfo("DoctorInfo", "zw doctorUid = " + doctor.getId());
    Logger.logInfo("DoctorInfo", "zw doctorImid = " + doctor.getImid());

    // The avatar path is saved only for server data, never for the partial intent bean.
    if (refresh) {
      getPrefs().saveAvatar(doctor.getId(), doctor.getAvatar());
    }

    // 头像
    BitmapUtils.loadBitmap(this, getPrefs().getDownloadUrl(doctor.getAvatar(), doctor.getId(), 1), R.drawable.yb_default_doctor,
        new BitmapUtils.BitmapCallback() {
          @Override
          public void onLoaded(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // Kept for use as the shortcut icon as well as shown in the head view.
            avatarBitmap = resource;
            ivHead.setImageBitmap(resource);
          }
        });
    tvName.setText(doctor.getDocName());  // 姓名
    tvTitle.setText(doctor.getDocTitle());// 职称
    tvRoom.setText(doctor.getDocRoomName());// 科室
    tvHospital.setText(doctor.getDocHospital());// 医院
    tvPracticeRoom.setText(doctor.getDocRoomName());
    tvPracticeHospital.setText(doctor.getDocHospital());

    // Description and expertise are each hidden when empty. The hint appears only when both are
    // empty; for example, an empty description plus non-empty expertise hides the hint.
    String docDescription = doctor.getDocDescription();
    tvDoctorDesc.setText(docDescription);
    tvDoctorDesc.setVisibility(TextUtils.isEmpty(docDescription) ? View.GONE : View.VISIBLE);

    String docExports = doctor.getDocExports();
    tvDoctorExports.setText(docExports);
    tvDoctorExports.setVisibility(TextUtils.isEmpty(docExports) ? View.GONE : View.VISIBLE);

    tvDoctorIntroHint.setVisibility(TextUtils.isEmpty(docDescription) && TextUtils.isEmpty(docExports) ? View.VISIBLE
        : View.GONE);

    // 服务
    List<DoctorInfo.SingleService> singleServices = doctor.getSingleServiceList();
    // A null list leaves whatever the adapter already holds, such as the two placeholders from
    // initData.
    if (singleServices != null) {
      serviceAdapter.clear();
      serviceAdapter.addAll(singleServices);
    }

    if (refresh) {
      // Only the string 1 marks the doctor as a friend. Any other relation type, or null, sets
      // isFriend to false and re-enables the add button.
      updateFriendState("1".equals(doctor.getRelationType()));
    }


    // Each praise value falls back to 0 when it can't be parsed, then is scaled by 100 for the
    // bar. For example, 0.85 gives progress 85.
    float good = ValueHelper.parseFloatOrDefault(doctor.getGoodPraise(), 0);
    float norm = ValueHelper.parseFloatOrDefault(doctor.getNormalPraise(), 0);
    float bad = ValueHelper.parseFloatOrDefault(doctor.getBadPraise(), 0);
    pbGood.setProgress((int) (good * 100));
    pbNormal.setProgress((int) (norm * 100));
    pbBad.setProgress((int) (bad * 100));
    updateSchedule(doctor.getDepartMap());
    // The calendar arrives as a JSON string. If parsing fails, the exception is logged and the
    // adapter keeps its previous calendar.
    if (!TextUtils.isEmpty(doctor.getConsultCalendar())) {
      JSONObject jsonObject;
      try {
        jsonObject = new JSONObject(doctor.getConsultCalendar());
        calendarAdapter.setCalendar(jsonObject);
      } catch (JSONException e) {
        Logger.logException(e);
      }
    }

    // 本人不能添加自己为好友
    if (doctor.getId().equals(getPrefs().getString("userId"))) {
      // This check runs after updateFriendState, which makes tvAddDoctor visible, so on the user's
      // own profile the hide wins. INVISIBLE keeps the button's space in the layout.
      ivRight.setVisibility(View.GONE);
      btnSendMessage.setVisibility(View.GONE);
      tvAddDoctor.setVisibility(View.INVISIBLE);
    }
  }

  private void updateFriendState(boolean isFriend) {
    // Every change of friend status comes through here so the flag, button text, enabled state and
    // visibility match.
    this.isFriend = isFriend;
    tvAddDoctor.setText(this.isFriend ? R.string.added_friend : R.string.add_friend);
    tvAddDoctor.setEnabled(!isFriend);
    tvAddDoctor.setVisibility(View.VISIBLE);
  }

  private void updateSchedule(Map<String, Character> ch) {
    // The adapter is cleared before adding so repeated refreshes don't stack schedule cells.
    List<Character> scheduleList = buildScheduleList(ch);
    scheduleAdapter.clear();
    scheduleAdapter.addAll(scheduleList);
  }

  private List<Character> buildScheduleList(Map<String, Character> ch) {
    // Returns 21 cells: seven mornings, then seven afternoons, then seven nights, each group
    // running Monday to Sunday. A null map gives 21 '0' cells. A key missing from the map adds a
    // null element, because Map.get returns null.
    List<Character> status = new ArrayList<>();
    status.clear();
    if (ch == null) {
      for (int i = 0; i < 7 * 3; i++) {
        status.add('0');
      }
    } else {
      //morning
      status.add(ch.get("mondayMorning"));
      status.add(ch.get("tuesdayMorning"));
      status.add(ch.get("wednesdayMorning"));
      status.add(ch.get("thursdayMorning"));
      status.add(ch.get("fridayMorning"));
      status.add(ch.get("saturdayMorning"));
      status.add(ch.get("sundayMorning"));
      //afternoon
      status.add(ch.get("mondayAfternoon"));
      status.add(ch.get("tuesdayAfternoon"));
      status.add(ch.get("wednesdayAfternoon"));
      status.add(ch.get("thursdayAfternoon"));
      status.add(ch.get("fridayAfternoon"));
      status.add(ch.get("saturdayAfternoon"));
      status.add(ch.get("sundayAfternoon"));
      //night
      status.add(ch.get("mondayNight"));
      status.add(ch.get("tuesdayNight"));
      status.add(ch.get("wednesdayNight"));
      status.add(ch.get("thursdayNight"));
      status.add(ch.get("fridayNight"));
      status.add(ch.get("saturdayNight"));
      status.add(ch.get("sundayNight"));
    }
    return status;
  }

  /**
   * Renders each single service with its icon, title and description chosen by type, plus a price
   * line chosen by status and price.
   */
  private class ServiceAdapter extends ArrayAdapter<DoctorInfo.SingleService> {

    private LayoutInflater inflater;

    private ServiceAdapter(Context context) {
      super(context, R.layout.item_single_service);
      inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ServiceViewHolder holder;
      // Rows are inflated only when there is no recycled view. The holder is stored as the tag,
      // and autoSize runs once per new row.
      if (convertView == null) {
        holder = new ServiceViewHolder();
        convertView = inflater.inflate(R.layout.item_single_service, parent, false);
        holder.icon = (ImageView) convertView.findViewById(R.id.iv_single_service);
        holder.title = (TextView) convertView.findViewById(R.id.tv_single_service_title);
        holder.desc = (TextView) convertView.findViewById(R.id.tv_single_service_desc);
        holder.price = (TextView) convertView.findViewById(R.id.tv_single_service_price);
        convertView.setTag(holder);
        AutoLayoutHelper.autoSize(convertView);
      } else {
        holder = (ServiceViewHolder) convertView.getTag();
      }
      DoctorInfo.SingleService service = getItem(position);
      // Types outside 1 to 6 give an index outside the arrays, so icon, title and description are
      // left as the reused row or layout default had them.
      int index = service.getType() - 1;
      if (index >= 0 && index < DESC_IDS.length) {
        holder.icon.setBackgroundResource(ICON_IDS[index]);
        holder.desc.setText(DESC_IDS[index]);
        holder.title.setText(TITLE_IDS[index]);
      }
      String status = service.getStatus();
      String price = service.getPrice();
      // A status of 0 or an empty price shows the no-service text. Otherwise a price that parses
      // to 0, or can't be parsed, shows the free text. Any other price shows the amount with a
      // currency sign and time unit; for example, 20 shows as ¥20 followed by the unit string.
      if ("0".equals(status) || TextUtils.isEmpty(price)) {
        holder.price.setText(noServiceText);
      } else {
        if (ValueHelper.parseFloatOrDefault(price, 0f) == 0) {
          holder.price.setText(freeText);
        } else {
          holder.price.setText("¥" + price + getString(R.string.time_unit));
        }
      }
      return convertView;
    }

    /**
     * Caches a row's four child views so getView avoids findViewById on recycled rows.
     */
    private class ServiceViewHolder {

      ImageView icon;
      TextView title;
      TextView desc;
      TextView price;
    }
  }

}

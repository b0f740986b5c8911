/*
 * Runs one chat conversation screen. It works out the contact and consult state (imId, patientId,
 * comeInConsultType) that the launching intent names, then pages that conversation's messages out
 * of the IM content provider through loader 0. Text, voice, image, video, card and call requests
 * go out through the bound IIMService. onLoadFinished ignores the cursor it is handed and runs its
 * own limit/offset query, so initMsgCount, page and lastOffset together choose which window of
 * rows the list shows. A server lookup sets consultType, which drives the bottom input bar, the
 * consult banners, the finish buttons and whether calls are allowed, while a broadcast receiver
 * reloads consult status or connection state when pushes arrive.
 */
package com.zenvator.im.ui;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoIMActivity;
import com.zenvator.doctor.request2.DiagnoseRequest;
import com.zenvator.doctor.request2.HelpCompleteRequest;
import com.zenvator.doctor.request2.ImContactSyncRequest;
import com.zenvator.doctor.request2.TriageGuideCompleteRequest;
import com.zenvator.doctor.request2.ValidFollowUpRequest;
import com.zenvator.doctor.request3.RecommendDoctorRequest;
import com.zenvator.doctor.bean.ConsultFollowUpBean;
import com.zenvator.doctor.bean.DoctorInfo;
import com.zenvator.doctor.ui.consult.CompleteConsultActivity;
import com.zenvator.doctor.ui.consult.HealthRecordActivity;
import com.zenvator.doctor.ui.consult.ReplyTempletyActivity;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.doctor.SelectRecommendDoctorActivity;
import com.zenvator.im.IIMService;
import com.zenvator.im.bean.CardBean;
import com.zenvator.im.bean.ChatMessage;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.ui.adapter.ChatMessageAdapter;
import com.zenvator.im.util.ImMessageUtils;
import com.zenvator.im.util.ImMsgUtil;
import com.zenvator.im.util.VoiceRecorder;
import com.zenvator.network.ApiRequest;
import com.zenvator.photopicker.PickMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.image.FileUtils;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.widget.BottomListDialog;
import com.zenvator.widget.OptionListDialog;
import com.zenvator.widget.RecordingDialog;
import com.zenvator.widget.RefreshTopListView;
import com.zenvator.widget.SimpleTextWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IMActivity extends YibaoIMActivity implements View.OnClickListener {
	private View  contentLayout;
	private RefreshTopListView messageList;
	private TextView accountStatusView;
	private View bottomLayout;
	private ImageView voiceArrow;
	private EditText inputEdit;
	private View recordLayout, moreLayout;
	private ImageView voiceButton, moreButton;
	private TextView voiceLabel, moreLabel;
	private TextView sendButton;

	private View optionLayout;
	private RecyclerView moreGrid;
	private MoreAdapter moreAdapter;
	private View recordPanel;
	private ImageView recordButton;

	private RecordingDialog recordDialog;
	private TextView healthRecordButton;

	private ChatMessageAdapter messageAdapter;
	/**
	 * Absolute path the camera app is asked to write the photo to; request code 1 sends this path
	 * unless the result intent carries its own Uri.
	 */
	private String cameraPath; 
	/**
	 * Last registration state shown in the banner, where 200 means connected. It starts at 0, so
	 * the first report of any non-zero state updates the banner.
	 */
	private int connectState;
	private VoiceRecorder audioPlayer;
	private ClipboardManager clipboardManager;
	private LoaderManager.LoaderCallbacks loaderCallbacks;
	/**
	 * Global id of the newest row from the previous load, used to notice a resend that replaced a
	 * row without changing the count.
	 */
	private String lastMsgId;
	/**
	 * initMsgCount is the message total when the conversation was opened; lastMsgCount is the
	 * total at the previous load, and it is 0 until the first load finishes.
	 */
	private int initMsgCount, lastMsgCount;
	/**
	 * page counts the 20-row pages loaded so far; lastOffset is how many older rows are still
	 * hidden above the shown window.
	 */
	private int page, lastOffset = 0;
	/**
	 * refreshing is set by pull-to-refresh and cleared when the load ends; noMoreData stops
	 * further paging.
	 */
	private boolean refreshing, noMoreData;
	private RefreshTopListView.OnRefreshListener refreshListener;
	private String imId, patientId;
	/**
	 * comeInConsultType comes from the "bjxhState" extra and is part of every message query and of
	 * the read-marking update, so each value keeps a separate thread for the same imId.
	 */
	private int comeInConsultType = 0, receiverType = 0;
	private String contactName;

	// 查房提示
	private View subTitleLayout;
	private View dyLayout;
	private TextView recommendDYButton,finishDYButton;
	private View jzLayout;
	private TextView finishJZButton;
	private TextView finishButton;
	/**
	 * Consult type reported by the server through loadConsultStatus, forced to "0" when it is
	 * absent or does not match comeInConsultType; every outgoing message and call carries it.
	 */
	private String consultType = "0";
	/**
	 * Filled only when consultType is "1", and read by the finish button's follow-up check.
	 */
	private ConsultFollowUpBean followUpBean;
	private View notyLayout;

	@Override
	protected void onImServiceConnected() {
		try {
			IIMService service = getImService();
			if (service != null) {
				Logger.logInfo("IM-Activity", "=qx ======onIMServiceConnected====");
				service.setViewing(imId, comeInConsultType);
				service.cancelAllMsgNotification();
				int regState = getImService().getRegState();
				updateConnectState(regState);
				if (regState != 200) {
					service.accountRegister();
				}
			}
		} catch (RemoteException ex) {
			Logger.logException(ex);
		}
	}
	
	@Override
	protected void initViews() {
		contentLayout = findViewById(R.id.ll_content);
		messageList = (RefreshTopListView) findViewById(R.id.list);
		accountStatusView = (TextView) findViewById(R.id.tv_acc_status);

		bottomLayout = findViewById(R.id.ll_bottom);
		inputEdit = (EditText) findViewById(R.id.et_content);
		voiceArrow = (ImageView) findViewById(R.id.iv_voice_arrow);
		recordLayout = findViewById(R.id.ll_record);
		moreLayout = findViewById(R.id.ll_more);
		voiceButton = (ImageView) findViewById(R.id.iv_voice);
		moreButton = (ImageView) findViewById(R.id.iv_more);
		voiceLabel = (TextView) findViewById(R.id.tv_voice);
		moreLabel = (TextView) findViewById(R.id.tv_more);
		sendButton = (TextView) findViewById(R.id.tv_send);
		optionLayout = findViewById(R.id.fl_option);
		moreGrid = (RecyclerView) findViewById(R.id.rv_more);

		recordPanel = findViewById(R.id.rl_record);
		recordButton = (ImageView) findViewById(R.id.iv_record_button);
		healthRecordButton = (TextView) findViewById(R.id.tvRight);
		healthRecordButton.setText(R.string.health_record);

		// 查房提示
		subTitleLayout = findViewById(R.id.layoutSubTitle);
		dyLayout = findViewById(R.id.layoutSubDY);
		recommendDYButton = (TextView) findViewById(R.id.tvRecommendDY);
		finishDYButton = (TextView) findViewById(R.id.tvFinishDY);
		jzLayout = findViewById(R.id.layoutSubJZ);
		finishJZButton = (TextView) findViewById(R.id.tvFinishJZ);

		// 治疗完成按钮提醒
		notyLayout = findViewById(R.id.rlayout_noty);
		finishButton =  (TextView) findViewById(R.id.btn_noty_finish);

	}

	/**
	 * Fills in whichever of imId and patientId is missing from the other, using ImMsgUtil, and
	 * falls back to imId as the title. It then resets the paging state for a fresh conversation.
	 */
	private void checkData(){
		if (!TextUtils.isEmpty(patientId) && TextUtils.isEmpty(imId)) {
			imId = ImMsgUtil.getImIdByCustomerId(this, patientId);
		}
		if (TextUtils.isEmpty(patientId) && !TextUtils.isEmpty(imId)) {
			patientId =  ImMsgUtil.getCustomerIdByImId(this, imId);
		}
		if (TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(imId)) {
			contactName = ImMsgUtil.getContactName(this, imId, patientId);
		}
		if (TextUtils.isEmpty(contactName)) {
			contactName = imId;
		}

		setTitleWithBack(contactName, true);

		initMsgCount = getMessageCount(); // 初始化记录当前数据库的消息总条数
		lastMsgCount = 0;
		lastMsgId = "";

		// With 15 stored messages, initMsgCount is 15, which is 20 or fewer, so noMoreData starts
		// true; with 45 it starts false and pull-to-refresh can reach older pages.
		if (initMsgCount <= 20) {
			noMoreData = true;
		} else {
			noMoreData = false;
		}
		// onLoadFinished detaches the refresh listener for conversations of 20 or fewer messages,
		// so it is reattached here; otherwise switching to a longer conversation through
		// onNewIntent would leave paging off.
		if (refreshListener != null) {
			messageList.setOnRefreshListener(refreshListener);
		}
		page = 1;
		refreshing = false;

		Logger.logInfo("IM-Activity", "=qx checkData==========imid="+imId);
		Logger.logInfo("IM-Activity", "=qx checkData==========uid="+patientId);
		Logger.logInfo("IM-Activity", "=qx checkData==========name="+contactName);
		Logger.logInfo("IM-Activity", "=qx checkData==========comeInConsultType="+comeInConsultType);
		Logger.logInfo("IM-Activity", "=qx checkData==========receiverType="+receiverType);

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		loadIntentData(false);
		markMessagesRead();

		try {
			if (getImService() != null) {
				getImService().setViewing(imId, comeInConsultType);
			}
		} catch (RemoteException ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Returns early when imid and uid are each empty or equal to the current values and the state
	 * matches. Otherwise it copies the extras, sizes the more grid, resolves ids and title, and
	 * loads contact info. A first call creates loader 0, and later calls restart it so
	 * onCreateLoader reads the new fields. On first open, consult status is loaded by
	 * updateConnectState once the service reports 200.
	 */
	private void loadIntentData(boolean init) {
		Intent intent = this.getIntent();
		int intState = intent.getIntExtra("bjxhState",0);
		String imid = intent.getStringExtra("imid");
		String uid = intent.getStringExtra("uid");
		if ((TextUtils.isEmpty(imid) || imid.equals(this.imId))
				&& (TextUtils.isEmpty(uid) || uid.equals(this.patientId))
				&& intState == comeInConsultType) {
			return;
		}
		imId = imid;
		patientId = uid;
		comeInConsultType = intState;
		receiverType = intent.getIntExtra("receiverType",0);
		contactName = intent.getStringExtra("name");

		// Five items include the quick-reply template entry (index 4 in MoreAdapter's arrays);
		// four drop it. State 4 or a missing patientId also hides the health-record button.
		if (comeInConsultType != 4 && !TextUtils.isEmpty(patientId) ) {
			moreAdapter.setItemCount(5);
			healthRecordButton.setVisibility(View.VISIBLE);
		} else {
			moreAdapter.setItemCount(4);
			healthRecordButton.setVisibility(View.GONE);
		}
		checkData();
		loadContactInfo();

		if (init) {
			getLoaderManager().initLoader(0, intent.getExtras(),loaderCallbacks);
		} else {
			hideBottomPanels();
			getLoaderManager().restartLoader(0, intent.getExtras(),loaderCallbacks);
			loadConsultStatus();		}

		scrollToBottom();
	}

	@Override
	protected void initData() {
		// The shared VoiceRecorder handles both recording and playback, and it is initialised with
		// this activity.
		audioPlayer = VoiceRecorder.getInstance();
		audioPlayer.init(this);

		recordDialog = new RecordingDialog(this);
		// A finished recording is sent as "audio/3gp" together with its length from the dialog.
		recordDialog.setOnRecordCompleteListener(new RecordingDialog.OnRecordCompleteListener() {
			@Override
			public void onRecordComplete(String filePath, int timeLength) {
				Logger.logInfo("IM-Activity", "qx ---send audio-----" + filePath);
				sendFileMessage(imId, filePath, "audio/3gp", timeLength,consultType);
			}
		});

		moreAdapter = new MoreAdapter(this);
		// Three columns, so the four or five entries wrap onto two rows.
		GridLayoutManager manager = new GridLayoutManager(this, 3);
		moreGrid.setLayoutManager(manager);
		moreGrid.addItemDecoration(new SpaceItemDecoration());
		moreGrid.setAdapter(moreAdapter);

		// The adapter starts with no cursor. A page size of 20 matches the 20-row pages that
		// onLoadFinished computes.
		messageAdapter = new ChatMessageAdapter(this, null);
		messageList.setAdapter(messageAdapter);
		messageList.setPageSize(20);

		/* Setup loader */
		loaderCallbacks = new LoaderManager.LoaderCallbacks() {

			@Override
			public Loader onCreateLoader(int id, Bundle args) {
				Uri.Builder builder = IMDBProvider.threadUri.buildUpon();
				return new CursorLoader(IMActivity.this, builder.build(), null,
						IMDBProvider.bjxhStateSelection,
						new String[] { String.valueOf(comeInConsultType), imId, imId },
						"date ASC");
			}

			@Override
			public void onLoadFinished(Loader loader, Object data) {
				Logger.logInfo("IM-Activity",
						"onLoadFinished loader.getId=" + loader.getId());
				// Messages added since the conversation opened; for example, opened with 45 and
				// now holding 46 gives 1.
				int lastAllCount = getMessageCount();
				int lastNewCount = lastAllCount - initMsgCount;
				Logger.logInfo("IM-Activity", "onLoadFinished initMsgCount="
						+ initMsgCount + ", lastMsgCount=" + lastMsgCount
						+ ", newAllCount=" + lastAllCount);
				// Paging stays on only while both the opening count and the current count exceed
				// one page; otherwise pull-to-refresh is detached.
				if (initMsgCount > 20 && lastAllCount > 20) {
				} else {
					noMoreData = true;
					messageList.setOnRefreshListener(null);

				}
				// A refresh with nothing more to load just stops the spinner and keeps the current
				// cursor. A refresh with more moves on one page. Any other load keeps the page and
				// resets lastOffset to 0.
				if (refreshing) {
					if (noMoreData) {
						Logger.logInfo("IM-Activity", "refresh1 no more");
						messageList.finishRefresh();
						refreshing = false;
						return;
					}
					page++;
				} else { // 刚进入
					lastOffset = 0;
				}
				Logger.logInfo("IM-Activity", "onLoadFinished page=" + page + "\uff0c lastOffset=" + lastOffset);

				// Row to select after a refresh so the message that was at the top stays in view.
				// It is capped at 20 because one page adds at most 20 rows above it.
				int position = lastOffset > 20 ? 20 : lastOffset;
				// With 45 messages, page 1 gives lastOffset 25 and rows 25–44. The first refresh
				// uses page 2 with position 20, so lastOffset is 5, rows 5–44 show and row 21 is
				// selected. The second refresh uses page 3 with position 5 and mincount 40; 45 >
				// 40, so lastOffset stays 5, all 45 rows show and row 6 is selected.
				int limit = page * 20;
				int mincount = limit - 20;
				// Result size is reset to 0 and set to 20 only when a full page still fits under
				// initMsgCount.
				messageList.setResultSize(0);
				if (initMsgCount >= limit) {
					lastOffset = initMsgCount - limit;
					messageList.setResultSize(20);
				} else if (initMsgCount > mincount) {
					lastOffset = initMsgCount - mincount;
				} else {
					Logger.logInfo("IM-Activity", "refresh2 no more");
					lastOffset = 0;
					noMoreData = true;
					if (lastAllCount <= 0) {
						messageAdapter.swapCursor(null);
						return;
					}
					// Messages that arrive later still have to show, whether the conversation
					// opened empty or is already fully paged. So it falls through and queries
					// them from offset 0, with nothing prepended.
					position = 0;
				}

				// The limit grows by the messages that arrived since opening, while the offset
				// stays tied to initMsgCount, so new rows at the bottom are not cut off. Opened
				// with 45 and one more arrived: limit 21, offset 25, giving rows 25–45.
				int addCount = lastNewCount + limit;
				int mCount = initMsgCount >= limit ? initMsgCount - limit : 0;
				Logger.logInfo("IM-Activity", "onLoadFinished position=" + position + ", limit=" + addCount + ", offset="
						+ mCount);

				// Appended to the sort order string, so the query's order clause also carries a
				// limit and an offset.
				String SELECTION = " limit " + addCount + " offset " + mCount;

				Cursor cursor = IMActivity.this
						.getContentResolver()
						.query(IMDBProvider.threadUri,
								null,
								IMDBProvider.bjxhStateSelection,
								new String[] {
										String.valueOf(comeInConsultType),
										imId, imId }, "date ASC" + SELECTION);
				if (cursor != null) {
					Logger.logInfo("IM-Activity", "onLoadFinished cursor.count=" + cursor.getCount());
				}
				messageAdapter.swapCursor(cursor);
				// The newest row in the window decides whether the list jumps to the bottom.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToLast();
					ChatMessage chatMessage = new ChatMessage(cursor);
					String msgId = chatMessage.getGlobalMsgId();

					Logger.logInfo("IM-Activity",
							"onLoadFinished ====query last msgId=" + msgId + ", lastMsgId="+lastMsgId );

					// lastMsgCount is 0 only on the first load after checkData, so opening a
					// conversation always lands on its newest message.
					if (lastMsgCount == 0) { // 刚进入
						Logger.logInfo("IM-Activity",
								"onLoadFinished onFirstIn==Scroll to bottom===");
						scrollToBottom();
					} else {
						 // When the count grew, the list scrolls only if the newest message was
						 // sent from "SELF"; an incoming message leaves the scroll position as it
						 // is.
						 if (lastMsgCount < lastAllCount) { // 当刚进入后，本人或对方发送聊天消息
							if (chatMessage.getFrom().equals("SELF")) {
								Logger.logInfo("IM-Activity",
										"onLoadFinished onSendMsg==Scroll to bottom===");
								scrollToBottom();
							}
						} else if (lastMsgCount == lastAllCount) { // 重新发送时,数据条数没变，但是消息Id变了
							if (!TextUtils.isEmpty(msgId) && !msgId.equals(lastMsgId)) {
								Logger.logInfo("IM-Activity",
										"onLoadFinished onResendMsg==Scroll to bottom===");
								scrollToBottom();
							}
						} else {// 查出的数据条数减少
							
						}
					}
					lastMsgId = msgId;
					Logger.logInfo("IM-Activity",
							"onLoadFinished ===set=lastMsgId=" + lastMsgId );
				}
				// Selecting position + 1 after loading older rows keeps the previously first
				// message near the top instead of jumping to the oldest one.
				if (refreshing) {
					messageList.setSelection(position + 1);
				}
				messageList.finishRefresh();
				refreshing = false;

				// Stored so the next load can tell whether rows were added, replaced or removed.
				lastMsgCount = lastAllCount;

				Logger.logInfo("IM-Activity", "onLoadFinished finish");
			}

			@Override
			public void onLoaderReset(Loader loader) {
				// Drops the cursor the adapter holds when the loader is reset.
				messageAdapter.swapCursor(null);
			}
		};
		// 获取intent数据 ,设置返回按钮是否可用
		loadIntentData(true);
		bindImService();
		registerPushReceiver();
	}

	/**
	 * Does nothing during a call. Tapping the clip that is already playing stops it. Otherwise the
	 * clip is marked as played and started, and the completion listener chains on to the next
	 * unplayed clip.
	 */
	private void playVoice(final int position, final ChatMessage chatMessage) {
		if (isCallInProgress()) {
			return;
		}
		if (chatMessage.getOPath().equals(audioPlayer.getCurrentPath())) {
			audioPlayer.stopAll();
			return;
		}
		// The row is marked as played before playback starts, so the auto-advance in
		// onPlayCompleted skips it.
		if (chatMessage.getVoiceIsPlay() != 1) {// 标识声音纪录没有播放
			ContentValues values = new ContentValues();
			values.put("voice_play_status", 1);// 设置状态为已播放
			getContentResolver().update(IMDBProvider.messagesUri, values,
					"globalMsgId=?", new String[] { chatMessage.getGlobalMsgId() });
		}
		audioPlayer.setOnStateChangedListener(new VoiceRecorder.StateListener() {

			@Override
			public void onStateChanged(int state) {
				// Each state change redraws the list so the playing indicator follows the
				// recorder.
				messageAdapter.notifyDataSetChanged();
			}

			@Override
			public void onRecordError(int error) {}

			@Override
			public void onPlayCompleted() {
				// Walks the adapter's cursor forward from where getCursor(position) leaves it and
				// plays the first "audio/3gp" row not yet marked as played; the recursive
				// playVoice continues the chain. If it sits at row 3, with clips at rows 5 and 6
				// and row 5 already played, row 6 plays next.
				Cursor cursor = messageAdapter.getCursor(position);
				while (cursor.moveToNext()) {
					ChatMessage chatMessage = new ChatMessage(cursor);
					if (chatMessage.getMimeType().equals("audio/3gp")) {
						if (chatMessage.getVoiceIsPlay() != 1) {
							playVoice(cursor.getPosition(), chatMessage);
							break;
						}
					}
				}
			}
		});
		audioPlayer.startPlaying(chatMessage.getOPath());
	}

	@Override
	protected void initListeners() {
		addKeyboardListener(new BaseActivity.KeyboardVisibilityListener() {
			@Override
			public void onKeyboardVisibilityChanged(boolean visible) {
				// The shown keyboard hides the finish notice. When it hides, the notice returns
				// after 200 ms, but only for consultType 1–3 and only if the option panel did not
				// open in the keyboard's place meanwhile.
				if (visible) {
					notyLayout.setVisibility(View.GONE);
				}else{
					inputEdit.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!optionLayout.isShown() && ("1".equals(consultType) || "2".equals(consultType) || "3".equals(consultType))){
								notyLayout.setVisibility(View.VISIBLE);
							}
						}
					},200);
				}
			}
		});
		messageList.setOnCreateContextMenuListener(this);
		// Sets refreshing before restarting the loader so onLoadFinished treats the load as a step
		// back by one page.
		refreshListener = new RefreshTopListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				getLoaderManager().restartLoader(0,
						getIntent().getExtras(), loaderCallbacks);
			}
		};
		messageList.setOnRefreshListener(refreshListener);
		messageList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list collapses the input panels; returning false lets the list
				// still scroll.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideMorePanel();
				}
				return false;
			}
		});
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					hideMorePanel();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				
			}
		});
		messageAdapter.setOnIMItemClickListener(new ChatMessageAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// A tap on the failed-send icon resends; any other tap is handled by the message's
				// mime type.
				Cursor cursor = messageAdapter.getCursor(position);
				final ChatMessage chatMessage = new ChatMessage(cursor);
				if (v.getId() == R.id.send_failed_view) {
					resendMessage(chatMessage);
					return;
				}
				String mmType = chatMessage.getMimeType();

				if (mmType.equals("audio/3gp")) {// 点击音频
					playVoice(position, chatMessage);
				} else if (mmType.equals("image/*")) {// 点击图片
					PhotoPreviewIntent previewIntent = new PhotoPreviewIntent(
							IMActivity.this);
					// The preview prefers the local original when that file exists and falls back
					// to the thumbnail path.
					String oPath = chatMessage.getOPath(), tPath = chatMessage
							.getTPath();
					if (!TextUtils.isEmpty(oPath)) {
						File opFile = new File(oPath);
						if (opFile.exists()) {
							previewIntent.setImagePath(oPath);
						} else {
							previewIntent.setImagePath(tPath);
						}
					} else {
						previewIntent.setImagePath(tPath);
					}
					startActivity(previewIntent);
				} else if (mmType.equals("video/*")) {// 点击视频
					// Video opens in an external viewer through a file Uri, and only when a local
					// path exists and no call is running.
					if (TextUtils.isEmpty(chatMessage.getOPath())) {
						return;
					}
					if (isCallInProgress()) {
						return;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					File file = new File(chatMessage.getOPath());
					Uri uri = Uri.fromFile(file);
					intent.setDataAndType(uri, mmType);
					startActivity(intent);
				} else if (mmType.equals("text/card")) {//点击名片
					CardBean card = ImMessageUtils.parseUserInfo(chatMessage.getBodyContent());
					if (card == null) {
						return;
					}
					// Only cards of type "1" open a profile, built from the card's fields; other
					// card types are ignored.
					if (card.getType().equals("1")) {//点击的是医生名片
						DoctorInfo doctor = new DoctorInfo();
						doctor.setId(card.getUid());
						doctor.setDocName(card.getName());
						doctor.setDocTitle(card.getTitle());
						doctor.setDocRoomName(card.getTroom());
						doctor.setDocHospital(card.getHospital());
						doctor.setDocExports(card.getGoodAt());
						doctor.setAvatar(card.getAvator());

						Intent intent = new Intent(IMActivity.this, DoctorInfoActivity.class);
						intent.putExtra("doctor_bean", doctor);
						startActivity(intent);
					}
				} else if (mmType.equals("text/advice")) {//点击回复模板文本
					
				} else if (mmType.equals("application/phone")
						|| mmType.equals("application/videophone")) {
					// Tapping a call record offers voice (7) or video (8) only while canMakeCall
					// allows calls in this consult.
					if (!canMakeCall()) {
						return;
					}
					BottomListDialog dialog = new BottomListDialog(IMActivity.this);
					dialog.addItem(7,getString(R.string.im_voice_call));
					dialog.addItem(8,getString(R.string.im_video_call));
					dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
						@Override
						public void onItemSelected(int which, String item) {
							switch (which) {
								case 7:
									makeCall(false);
									break;
								case 8:
									makeCall(true);
									break;
								default:
									break;
							}
						}
					});
					dialog.show();
				}
			}

			@Override
			public boolean onItemLongClick(View v, final int position) {
				Cursor cursor = messageAdapter.getCursor(position);
				final ChatMessage chatMessage = new ChatMessage(cursor);
				final String mmType = chatMessage.getMimeType();
				if (mmType.equals("text/prompt")) {
					return false;
				}
				hideMorePanel();
				OptionListDialog dialog = new OptionListDialog(IMActivity.this,new OptionListDialog.OnOptionSelectedListener(){
					@Override
					public void onOptionSelected(int which, String item) {
						String msgId = chatMessage.getGlobalMsgId();
						String content = chatMessage.getBodyContent();
						switch (which) {
						case 1:
							// Advice bodies are JSON, so only their "content" field is copied; if
							// parsing fails, the exception is logged and the raw body is copied.
							if (mmType.equals("text/advice")){
							try {
								JSONObject jsonObject = new JSONObject(content);
								content = JsonUtils.getString(jsonObject, "content");
							} catch (Exception ex) { 
								Logger.logException(ex);
							}
						}
							copyToClipboard(content);
							break;
						case 2:
							// The row is deleted by global id and the loader restarted, so the
							// window query runs again against the smaller count.
							getContentResolver().delete(
									IMDBProvider.messagesUri, "globalMsgId=?",
									new String[] { msgId });
							getLoaderManager().restartLoader(0,
									getIntent().getExtras(), loaderCallbacks);
							break;
						case 3:
							resendMessage(chatMessage);
							break;
						}
					}
				});
				if (!mmType.equals("application/phone")
						&& !mmType.equals("application/videophone")) {
					if (chatMessage.isOutgoing() && chatMessage.getType() == 5) {
						dialog.addOption(3, getString(R.string.yb_resend));
					}
					if (mmType.equals("text/plain")
							|| mmType.equals("text/advice")){
						dialog.addOption(1,getString(R.string.yb_copy));
					}
				}
				dialog.addOption(2,getString(R.string.yb_delete));
				dialog.show();
				return false;
			}
		});

		inputEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable text) {
				// Every edit switches between the send button and the more button.
				updateSendButton(text.toString());
			}
		});
		// Input focus is requested as soon as the listeners are set up.
		inputEdit.requestFocus();
		inputEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showKeyboardInput();
				}
				return false;
			}
		});
		recordButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true from ACTION_DOWN is what keeps the UP and CANCEL events coming,
				// so the recording dialog stays open exactly while the button is held.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					recordDialog.show();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					recordDialog.dismiss();
					break;
				}
				return true;
			}
		});

		voiceArrow.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		healthRecordButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		recommendDYButton.setOnClickListener(this);
		finishDYButton.setOnClickListener(this);
		finishJZButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == voiceArrow) {
			// The arrow toggles the option panel, and the finish notice returns only for
			// consultType 1–3 when the panel closes.
			if (optionLayout.isShown()) {
				voiceArrow.setImageResource(R.drawable.im_open_selector);
				optionLayout.setVisibility(View.GONE);
				if("1".equals(consultType) || "2".equals(consultType) || "3".equals(consultType)){
					notyLayout.setVisibility(View.VISIBLE);
				}
			} else {
				voiceArrow.setImageResource(R.drawable.im_close_selector);
				optionLayout.setVisibility(View.VISIBLE);
				notyLayout.setVisibility(View.GONE);
			}
		} else if (v == sendButton) {
			// Clearing the field fires the text watcher, which swaps the send button back to the
			// more button.
			sendTextMessage(imId, inputEdit.getText().toString(),consultType, false,0);
			inputEdit.setText("");
		} else if (v == recordLayout) {
			// The arrow is visible only in record mode, so a second tap on the voice button
			// returns to the keyboard.
			if (voiceArrow.isShown()) {
				showKeyboardInput();
			} else {
				showRecordMode();
			}
		} else if (v == moreLayout) {
			if (moreGrid.isShown()) {
				showKeyboardInput();
			} else {
				showMoreMode();
			}
		} else if (v == healthRecordButton) {//健康档案
			if (!TextUtils.isEmpty(patientId)) {
				Intent intent = new Intent(IMActivity.this,HealthRecordActivity.class);
				intent.putExtra("patient_id", patientId);
				startActivity(intent);
			}
		} else if (v == finishButton) {//问诊完成转诊完成
			if (isCallInProgress()) {
				return;
			}
			// Only consultType "1" acts. The follow-up is checked with the server first: status
			// "11" or "21" shows a toast and stops, and any other status opens the completion
			// screen for request code 7.
			if("1".equals(consultType)){ //随诊
				ValidFollowUpRequest request = new ValidFollowUpRequest(this);
				request.validFollowUp(followUpBean.getId(), followUpBean.getPatientId());
				request.setCallback(new ApiRequest.ResultCallback<String>() {
					@Override
					public void onSuccess(String tag, String msg, String status) {
						if("11".equals(status)){
							showToast("\u8f6c\u8bca\u6b63\u5728\u7ee7\u7eed");
							return;
						}else if("21".equals(status)){
							showToast("\u4f1a\u8bca\u6b63\u5728\u7ee7\u7eed");
							return;
						}else{
							Intent intent = new Intent(IMActivity.this, CompleteConsultActivity.class);
							intent.putExtra("consultFllowUpBean", IMActivity.this.followUpBean);
							intent.putExtra("consultType", consultType);
							intent.putExtra("imid", imId);
							intent.putExtra("uid", patientId);
							intent.putExtra("name", contactName);
							startActivityForResult(intent, 7);
						}
					}

					@Override
					public void onError(String tag, String message, int code) {
						IMActivity.this.showToast(message);
						return;
					}
				});
				request.executeWithProgress(true);
			}
		} else if(v == recommendDYButton){ //推荐会诊医生
			Intent intent = new Intent(IMActivity.this, SelectRecommendDoctorActivity.class);
			intent.putExtra("isFromDYFZ", true);
			startActivityForResult(intent, 11);
		} else if(v == finishDYButton){ //结束会诊
			// On success the consult is closed locally: consultType becomes "0", the banner and
			// input bar hide, and two prompts of type "5" are sent that differ only in the last
			// argument, 1 and 2. Error 2001 only shows a toast; 2002 also hides dyLayout.
			TriageGuideCompleteRequest request = new TriageGuideCompleteRequest(this);
			request.setParams(patientId);
			request.setCallback(new ApiRequest.ResultCallback<Void>() {
				@Override
				public void onSuccess(String tag, String message, Void result) {
					consultType = "0";
					subTitleLayout.setVisibility(View.GONE); // hide the consulting
					hideBottomPanels();
					sendPrompt(imId,
							getString(R.string.im_msg_complete_dy),"5",false,1);
					sendPrompt(imId,
							getString(R.string.im_msg_complete_dy_to_self),"5",false,2);
				}

				@Override
				public void onError(String tag, String message, int code) {
					switch (code) {
						case 2001:
							showToast(message);
							break;
						case 2002:
							showToast(message);
							dyLayout.setVisibility(View.GONE);
							hideBottomPanels();
							break;
						default:
							break;
					}
				}
			});
			request.executeWithProgress(true);
		} else if(v == finishJZButton){ //结束急诊会诊
			// Same flow as the button above, using HelpCompleteRequest, prompt type "6" and
			// jzLayout.
			HelpCompleteRequest request = new HelpCompleteRequest(this);
			request.setParams(patientId);
			request.setCallback(new ApiRequest.ResultCallback<Void>() {
				@Override
				public void onSuccess(String tag, String message, Void result) {
					consultType = "0";
					subTitleLayout.setVisibility(View.GONE); // hide the consulting
					hideBottomPanels();
					sendPrompt(imId,
							getString(R.string.im_msg_complete_jz),"6",false,1);
					sendPrompt(imId,
							getString(R.string.im_msg_complete_jz_to_self),"6",false,2);
				}

				@Override
				public void onError(String tag, String message, int code) {
					switch (code) {
						case 2001:
							showToast(message);
							break;
						case 2002:
							showToast(message);
							jzLayout.setVisibility(View.GONE);
							hideBottomPanels();
							break;
						default:
							break;
					}
				}
			});
			request.executeWithProgress(true);
			}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.logInfo("IM-Activity", "onStart");
		markMessagesRead();
		IIMService service = getImService();
		if (service != null) {
			try {
				service.setViewing(imId, comeInConsultType);
				service.cancelAllMsgNotification();
				int regState = service.getRegState();
				updateConnectState(regState);
				if (regState != 200) {
					service.accountRegister();
				}
			} catch (RemoteException ex) {
				Logger.logException(ex);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			audioPlayer.stopPlaying();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.logInfo("IM-Activity", "onStop");
		if (getImService() != null) {
			try {
				getImService().setViewing(null, 0);
			} catch (RemoteException ex) {
				Logger.logException(ex);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.logInfo("IM-Activity", "onDestroy");
		unbindImService();
		unregisterPushReceiver();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_im;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 1: // 照相完成
				String path = cameraPath;
				// 从系统图库选择返回
				if (data != null && data.getData() != null) {
					path = FileUtils.getPathFromUri(this, data.getData());
				}

				MediaScannerConnection.scanFile(this, new String[] { path },
						new String[] { "image/*" }, null);
				sendFileMessage(imId, path, "image/*",0,consultType);
				break;

			case 2: // 图库完成
				if (data != null) {
					// The picker is limited to one photo, so only the first path in
					// "select_result" is sent.
					List<String> list = data.getStringArrayListExtra("select_result");
					String realPath = list.get(0);
					if (!TextUtils.isEmpty(realPath)) {
						sendFileMessage(imId, realPath, "image/*",0,consultType);
					}
				}
				break;

			case 3: // 选择视频返回
				String filePath = FileUtils.getPathFromUri(this, data.getData());
				sendFileMessage(imId, filePath, "video/*", 0,consultType);
				break;

			case 7:
				// The completion screen finished the follow-up, so the consult is closed locally
				// the same way as in the finish-button callbacks.
				consultType = "0";
				subTitleLayout.setVisibility(View.GONE);
				notyLayout.setVisibility(View.GONE);
				hideBottomPanels();
				break;

			case 11://推荐医生
				if (data != null) {
					DoctorInfo doctor = (DoctorInfo)data.getSerializableExtra("doctor_bean");
					if (doctor != null) {
						// The recommendation request is started and the doctor's card is sent
						// right away, without waiting for the request's callback.
						RecommendDoctorRequest request = new RecommendDoctorRequest(this);
						request.setDoctorAndPatientIds(doctor.getId(), this.patientId);
						request.executeWithProgress(true);
						sendCardMessage(imId, doctor, consultType);
					}
				}
				break;
			case 12:
				if (data != null) {
					// Text chosen on the reply template screen is sent like typed text.
					String content = data.getStringExtra("content");
					sendTextMessage(imId,content,consultType,false,0);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the option panel first and leaves the screen only when no panel is open.
		if (optionLayout.isShown()) {
			hideMorePanel();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Skipped when patientId is empty. The input bar stays hidden until the server answers, and it
	 * is shown only for a consult type other than "0".
	 */
	private void loadConsultStatus(){
		if( TextUtils.isEmpty(patientId)){
			return;
		}
		hideBottomPanels();
		DiagnoseRequest diagnoseRequest = new DiagnoseRequest(this);
		diagnoseRequest.setParams( patientId);
		diagnoseRequest.setCallback(new ApiRequest.ResultCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(String tag, String msg, Map<String, Object> response) {
				consultType = (String)response.get("consultType");
				String status = (String)response.get("status");

				Logger.logInfo("IM-Activity", "qx consultType="+consultType+", status="+status +", comeInConsultType="+comeInConsultType);

				if (TextUtils.isEmpty(consultType)) {
					consultType = "0";
				}
				// Runs with the raw server consultType, before the normalisation below changes it.
				updateConsultStatus(status); // modify the column of isConsult,isReferral...

				/**检查会诊的完成状态*/
				if (!consultType.equals(String.valueOf(comeInConsultType))) {
					consultType = "0";
				} else if (TextUtils.isEmpty(status)||"0".equals(status)) {
					if (comeInConsultType == 1||comeInConsultType == 2||comeInConsultType == 3) {
						consultType = "0";
					}
				}

				if (comeInConsultType != 4) {//显示健康档案按钮
					healthRecordButton.setVisibility(View.VISIBLE);
				} else {
					healthRecordButton.setVisibility(View.GONE);
				}
				if (!"0".equals(consultType)) {//显示底部打字回显的布局
					bottomLayout.setVisibility(View.VISIBLE);
				}
				// Types 2, 3 and 7 have no case here and leave the banners and notice as they
				// were.
				switch (Integer.parseInt(consultType)) {
					case 0:
						subTitleLayout.setVisibility(View.GONE);
						notyLayout.setVisibility(View.GONE);
						break;
					case 1: // 随诊
						// Kept for the finish button, which needs its id and patient id.
						followUpBean = (ConsultFollowUpBean)response.get("consultFllowUpBean");
						subTitleLayout.setVisibility(View.GONE);
						dyLayout.setVisibility(View.GONE);
						jzLayout.setVisibility(View.GONE);
						finishButton.setText(R.string.doctor_complete_followup);
						notyLayout.setVisibility(View.VISIBLE);
						break;
					case 4: // 分诊友情提示
						subTitleLayout.setVisibility(View.GONE);
						notyLayout.setVisibility(View.GONE);
						break;
					case 5: // 多学科
						subTitleLayout.setVisibility(View.VISIBLE);
						dyLayout.setVisibility(View.VISIBLE);
						jzLayout.setVisibility(View.GONE);
						notyLayout.setVisibility(View.GONE);
						break;
					case 6: // 急诊
						subTitleLayout.setVisibility(View.VISIBLE);
						dyLayout.setVisibility(View.GONE);
						jzLayout.setVisibility(View.VISIBLE);
						notyLayout.setVisibility(View.GONE);
						break;
				}
			}

			@Override
			public void onError(String tag, String message, int code) {
				// The bottom bar is shown only if an earlier load already left consultType
				// non-zero.
				showToast(message);
				if (!"0".equals(consultType)) {
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		diagnoseRequest.executeWithProgress(true);
	}

	/**
	 * Updates the consult status columns of the patient's contact record.
	 * @param status consult status returned by the server
     */
	private void updateConsultStatus(String status){
		if(TextUtils.isEmpty(patientId)){
			return;
		}
		Cursor cursor1 = getContentResolver().query(IMDBProvider.bjxhContactUri, null,
				" customer_id =?", new String[]{ patientId }, null);
		if (cursor1 != null && cursor1.moveToFirst()) {
			String isConsult = cursor1.getString(cursor1.getColumnIndex("isConsult"));
			String isReferral = cursor1.getString(cursor1.getColumnIndex("isReferral"));
			String isConsultation = cursor1.getString(cursor1.getColumnIndex("isConsultation"));
			ContentValues contentValues = new ContentValues();
			if ("1".equals(consultType)) {
				if ("1".equals(status)) {
					contentValues.put("isConsult", true);
				}
			} else {
				if ("1".equals(isConsult)) {
					contentValues.put("status_consult", getString(R.string.sz_complete));
				}
			}
			if ("2".equals(consultType)) {
				if ("1".equals(status)) {
					contentValues.put("isReferral", true);
				}
			} else {
				if ("1".equals(isReferral)) {
					contentValues.put("status_referral", getString(R.string.zz_complete));
				}
			}
			if ("3".equals(consultType)) {
				if ("1".equals(status)) {
					contentValues.put("isConsultation", true);
				}
			} else {
				if ("1".equals(isConsultation)) {
					contentValues.put("status_consultation", getString(R.string.hz_complete));
				}
			}

			// The contact row is written only when at least one column was set.
			if(contentValues.size() > 0) {
				getContentResolver().update(IMDBProvider.bjxhContactUri, contentValues, " customer_id =?", new String[] { patientId });
			}
		}
		if (cursor1 != null) {
			cursor1.close();
		}
	}

	/**
	 * Each position indexes both the title and icon arrays and the click switch. An item count of
	 * 4 or 5 decides whether the last entry, the quick reply template, is shown.
	 */
	private class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.MoreViewHolder> {
		private LayoutInflater inflater;
		private int itemCount;
		private int[] titleIds = {
				R.string.im_upload_photo, // 上传照片
				R.string.im_voice_call, // 语音通话
				R.string.im_video_call, // 视频通话
				R.string.im_upload_video, // 上传录像
				R.string.im_template, // 快捷回复
		};
		private int[] iconIds = {
				R.drawable.im_more_photo_selector, // 上传照片
				R.drawable.im_more_voicecall_selector, // 语音通话
				R.drawable.im_more_videocall_selector, // 视频通话
				R.drawable.im_more_video_selector, // 上传录像
				R.drawable.im_more_template_selector,// 快捷回复
		};

		MoreAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.im_more_grid_item, parent, false);
			AutoLayoutHelper.autoSize(view);
			final MoreViewHolder holder = new MoreViewHolder(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickView) {
					// The position is read at click time, so a reused holder still maps to the
					// entry it currently shows.
					switch (holder.getLayoutPosition()) {
						case 0://上传照片
							final BottomListDialog dialog = new BottomListDialog(IMActivity.this);
							dialog.addItem(1, "\u62cd\u7167");
							dialog.addItem(2, "\u4ece\u76f8\u518c\u9009\u62e9");
							dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
								@Override
								public void onItemSelected(int which, String item) {
									switch (which) {
										case 1:
											// checkCameraAvailable shows its own toast when it
											// refuses, so nothing else happens here.
											if (checkCameraAvailable()) {
												// 开启照相
												cameraPath = FileUtils.createTempImagePath(IMActivity.this);
												Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
												intent.putExtra(MediaStore.EXTRA_OUTPUT,Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
														? FileProvider.getUriForFile(IMActivity.this, getPackageName() + ".fileprovider", new File(cameraPath))
														: Uri.fromFile(new File(cameraPath)));
												startActivityForResult(intent, 1);
											}
											break;
										case 2:// 从相册选择
										PhotoPickerIntent intent = new PhotoPickerIntent(IMActivity.this);
										// Multi mode with a maximum of one returns a list, which
										// request code 2 reads by its first element.
										intent.setPickMode(PickMode.MULTI);
										intent.setMaxCount(1);// only select one
										intent.setShowCamera(false);
										startActivityForResult(intent, 2);
										break;
										default:
											break;
									}
								}

							});
							dialog.show();
							break;
						case 1://语音通话
							makeCall(false);
							break;
						case 2://视频通话
							makeCall(true);
							break;
						case 3:// 上传录像
							Intent innerIntent = new Intent(Intent.ACTION_PICK);
							innerIntent.setType("video/*");
							// The chooser lets the user pick a video source; if no app can handle
							// it, a toast is shown instead of a crash.
							final Intent wrapperIntent = Intent.createChooser(innerIntent,getString(R.string.please_select));

							try {
								startActivityForResult(wrapperIntent, 3);
							} catch (ActivityNotFoundException ex) {
								showToast(R.string.not_found);
							}
							break;
						case 4:// 快捷回复
							Intent intent = new Intent(clickView.getContext(), ReplyTempletyActivity.class);
							startActivityForResult(intent, 12);
							break;
						default:
							break;
					}
				}
			});
			return holder;
		}

		@Override
		public void onBindViewHolder(MoreViewHolder holder, int position) {
			holder.iconView.setImageResource(iconIds[position]);
			holder.titleView.setText(titleIds[position]);
		}

		public void setItemCount(int size) {
			this.itemCount = size;
			// 通知数据与界面重新绑定
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return itemCount;
		}

		public class MoreViewHolder extends RecyclerView.ViewHolder {
			private ImageView iconView;
			private TextView titleView;

			private MoreViewHolder(View itemView) {
				super(itemView);
				iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
				titleView = (TextView) itemView.findViewById(R.id.tv_title);
			}
		}
	}

	/**
	 * Reads the peer's avatar from the local contact row. If there is no row, it asks the server
	 * to sync that contact and continues with an empty avatar path. It then gives the adapter both
	 * sides' ids and avatars, the local user's coming from prefs.
	 */
	public void loadContactInfo() {
		Cursor cursor = getContentResolver().query(IMDBProvider.bjxhContactUri,
				null, "im_id=?", new String[] { imId }, null);
		String imgPath = "";
		if (cursor != null && cursor.moveToFirst()) {
			imgPath = cursor.getString(cursor.getColumnIndex("img"));
		} else {
			List<String> imIds = new ArrayList<String>();
			imIds.add(imId);
			ImContactSyncRequest request = new ImContactSyncRequest(this,Integer.parseInt(consultType));
			request.requestUsers(imIds);
			request.executeWithProgress(false);
		}
		if (cursor != null)
			cursor.close();

		messageAdapter.setChatPeer(receiverType, getPrefs().getString("userId"),
				getPrefs().getString("userAvatar"), patientId, imgPath);
	}

	// for push receiver
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zenvator.doctor.lk.push.consult.change".equals(action)) {
				String patientId = intent.getStringExtra("patientId");

				// Pushes for other patients are ignored; for this patient, the panels hide and
				// consult status reloads.
				if (!TextUtils.isEmpty(IMActivity.this.patientId) && IMActivity.this.patientId.equals(patientId)){
					scrollToBottom();
					hideBottomPanels();
					loadConsultStatus();
				}

			} else if (action.equals("com.zenvator.doctor.lk.im.register.change")) {
				Logger.logInfo("IM-Activity", "=qx receiver IM_REGISTRATION_CHANGE==========");
				IIMService service = getImService();
				if (service != null) {
					try {
						// 检测状态
						int state = service.getRegState();
						updateConnectState(state);
					} catch (RemoteException ex) {
						Logger.logException(ex);
					}
				}
			}
		}
	};

	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private void registerPushReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenvator.doctor.lk.push.consult.change");
		filter.addAction("com.zenvator.doctor.lk.im.register.change");

		registerReceiver(receiver, filter);
	}

	private void unregisterPushReceiver() {
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

	/**
	 * Does nothing without a network. Text-like types are resent by the service under the same id.
	 * Files with a local original are resent under the same id; files without one are sent again
	 * as new messages, using the body as the path.
	 */
	private void resendMessage(ChatMessage chatMessage) {
		String msgId = chatMessage.getGlobalMsgId();
		String mmType = chatMessage.getMimeType();
		String str = chatMessage.getBody();
		if (!NetworkUtils2.isNetworkAvailable(this)) {
			showToast(R.string.yb_net_connect_failure_toast);
			return;
		}
		if (mmType.equals("text/plain")
				|| mmType.equals("text/card")
				|| mmType.equals("text/advice")
				|| mmType.equals("text/prompt")) { // 文本、名片、回复模板

			if (getImService() != null) {
				try {
					getImService().resendTextMessage(imId, mmType, str, msgId);
				} catch (RemoteException ex) {
					Logger.logException(ex);
				}
			}
		} else {
			String oPath = chatMessage.getOPath(), tPath = chatMessage.getTPath();
			if (TextUtils.isEmpty(oPath)) {
				sendFileMessage(imId, str, mmType,
						chatMessage.getVoiceTime(),consultType);
			} else {
				resendFileMessage(mmType, tPath, oPath,
						chatMessage.getVoiceTime(), msgId);
			}
		}
	}

	/**
	 * Marks the row with type 6 before sending. If the call throws, the row is set back to type 5,
	 * which is the type the long-press menu offers resend for. Nothing happens while the service
	 * is unbound.
	 */
	private void resendFileMessage(String mmType, String tPath, String oPath,
			int timeLength, String msgId) {
		if (getImService() != null) {
			ImMsgUtil.updateMsgTypeTo6(this, msgId);
			try {
				getImService().sendFileMessage(imId, mmType, tPath, oPath,
						timeLength, Integer.parseInt(consultType), msgId);
			} catch (Exception ex) {
				Logger.logInfo("IM-Activity", "send text message failed");
				ImMsgUtil.updateMsgTypeTo5(this, msgId);
			}
		}

	}

	/**
	 * Refuses with the in-call toast during a video call. Otherwise it probes the camera by
	 * opening and releasing it, and any failure there ends in the camera permission toast.
	 */
	private boolean checkCameraAvailable() {
		boolean available = false;
		try {
			if (getImService()==null || !getImService().haveVideoCall()) {
				Camera c = Camera.open();
				if (c != null) {
					c.release();
					available = true;
				}
			} else {
				available = false;
				showToast(R.string.im_error_msg_in_call);
				return available;
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		if (!available) {
			showToast(R.string.yb_camera_permission_error);
		}
		return available;
	}

	//标记为已读
	private void markMessagesRead() {
		// Only unread rows of this imId and comeInConsultType are marked, so other consult states
		// of the same contact keep their unread count.
		if (!TextUtils.isEmpty(imId)) {
			ContentValues values = new ContentValues();
			values.put("read", true);
			getContentResolver().update(IMDBProvider.messagesUri,values,
					"im_id=? and bjxh_state=? and read=0",
					new String[] { imId, String.valueOf(comeInConsultType) });
		}
	}

	/**
	 * Reads the first column of the first row of a threadUri query whose selection is
	 * "allMsgCount" and whose arguments are imId and the state. It returns 0 when imId is empty or
	 * the cursor is null or empty.
	 */
	public int getMessageCount() {
		int count = 0;
		if (!TextUtils.isEmpty(imId)) { // 获取当前数据库的消息总条数
			Cursor cursor = getContentResolver().query(
					IMDBProvider.threadUri,
					null,
					"allMsgCount",
					new String[] { imId, String.valueOf(comeInConsultType) },
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Compares the raw code with the last shown state, then forces 500 when there is no network.
	 * Service reports 200 while offline: the failure banner shows and 500 is stored, so the next
	 * 200 is checked again. A connected state hides the banner and loads consult status.
	 */
	private void updateConnectState(int stateCode) {
		// state changes
		if (connectState == stateCode) {
			return;
		}
		connectState = stateCode;
		if (!NetworkUtils2.isNetworkAvailable(this)) {
			connectState = 500;
		}

		if (connectState == 200) {
			accountStatusView.setText(R.string.im_connected);
			animateVisibility(accountStatusView, View.GONE, R.anim.im_top_out);
			loadConsultStatus();
		} else {
			accountStatusView.setText(R.string.im_connect_failed);
			animateVisibility(accountStatusView, View.VISIBLE, R.anim.im_top_in);
		}

	}

	/**
	 * Resets both toggle buttons to their default icons and shows the text field and keyboard.
	 */
	private void showKeyboardInput() {
		voiceButton.setImageResource(R.drawable.im_voice_selector);
		voiceLabel.setText(R.string.im_voice);
		voiceArrow.setVisibility(View.GONE);

		moreButton.setImageResource(R.drawable.im_more_selector);
		moreLabel.setText(R.string.im_more);
		moreGrid.setVisibility(View.GONE);
		recordPanel.setVisibility(View.GONE);

		inputEdit.setVisibility(View.VISIBLE);
		updateSendButton(inputEdit.getText().toString());

		// When the option panel was open, the content height is frozen while the panel is swapped
		// for the keyboard, then its weight is restored, so the list does not resize twice.
		if (optionLayout.isShown()) {
			freezeContentHeight();
			optionLayout.setVisibility(View.GONE);
			showSoftInput(inputEdit);
			restoreContentWeight();
		} else {
			showSoftInput(inputEdit);
		}
		notyLayout.setVisibility(View.GONE);
	}

	/**
	 * An empty field shows the more button; any text shows the send button instead.
	 */
	private void updateSendButton(String text) {
		if (TextUtils.isEmpty(text)) {
			sendButton.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
		} else {
			sendButton.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Pins the content area to its current pixel height with weight 0, so showing or hiding a
	 * bottom panel does not resize it.
	 */
	private void freezeContentHeight() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		params.height = contentLayout.getHeight();
		params.weight = 0;
		contentLayout.setLayoutParams(params);
	}

	/**
	 * Restores weight 1 after 200 ms, giving the keyboard or panel change time to settle first.
	 */
	public void restoreContentWeight() {
		inputEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
				params.weight = 1;
				contentLayout.setLayoutParams(params);
			}
		}, 200);
	}

	/**
	 * Hides the keyboard, the input bar and the option panel together.
	 */
	private void hideBottomPanels() {
		hideSoftInput();
		bottomLayout.setVisibility(View.GONE);
		optionLayout.setVisibility(View.GONE);
	}

	private void showOptionPanel() {
		// The panel takes the stored "sofe_input_height" so it fills the same space as the
		// keyboard. If the keyboard is up, the content is frozen while the two are swapped.
		optionLayout.getLayoutParams().height = getPrefs().getInt("sofe_input_height");
		if (isKeyboardShown()) {
			hideSoftInput();
			freezeContentHeight();
			optionLayout.setVisibility(View.VISIBLE);
			restoreContentWeight();
		} else {
			optionLayout.setVisibility(View.VISIBLE);
			notyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the text field for the hold-to-record panel and shows the arrow that collapses it.
	 */
	private void showRecordMode() {
		voiceButton.setImageResource(R.drawable.im_keybord_selector);
		voiceLabel.setText(R.string.im_keybord);
		voiceArrow.setVisibility(View.VISIBLE);
		voiceArrow.setImageResource(R.drawable.im_close_selector);

		inputEdit.setVisibility(View.GONE);
		sendButton.setVisibility(View.GONE);
		moreLayout.setVisibility(View.VISIBLE);

		moreButton.setImageResource(R.drawable.im_more_selector);
		moreLabel.setText(R.string.im_more);
		moreGrid.setVisibility(View.GONE);

		recordPanel.setVisibility(View.VISIBLE);
		showOptionPanel();
	}

	/**
	 * Resets both toggles. If the option panel is open, it closes and the notice may return for
	 * consultType 1–3; otherwise the keyboard is hidden.
	 */
	private void hideMorePanel() {
		voiceButton.setImageResource(R.drawable.im_voice_selector);
		voiceLabel.setText(R.string.im_voice);
		voiceArrow.setVisibility(View.GONE);
		inputEdit.setVisibility(View.VISIBLE);

		moreButton.setImageResource(R.drawable.im_more_selector);
		moreLabel.setText(R.string.im_more);

		if (optionLayout.isShown()) {
			optionLayout.setVisibility(View.GONE);
			if("1".equals(consultType) || "2".equals(consultType) || "3".equals(consultType)){
				notyLayout.setVisibility(View.VISIBLE);
			}
		} else {
			hideSoftInput();
		}
	}

	/**
	 * Shows the action grid in the option panel, with the more button turned into a keyboard
	 * toggle.
	 */
	private void showMoreMode() {
		voiceButton.setImageResource(R.drawable.im_voice_selector);
		voiceLabel.setText(R.string.im_voice);
		voiceArrow.setVisibility(View.GONE);

		inputEdit.setVisibility(View.VISIBLE);
		updateSendButton(inputEdit.getText().toString());

		moreButton.setImageResource(R.drawable.im_keybord_selector);
		moreLabel.setText(R.string.im_keybord);

		recordPanel.setVisibility(View.GONE);
		moreGrid.setVisibility(View.VISIBLE);

		showOptionPanel();
	}

	/**
	 * Animates only when the visibility actually changes, so repeated banner updates do not replay
	 * the animation.
	 */
	private void animateVisibility(View view, int visibility, int animResId) {
		if (view.getVisibility() != visibility) {
			Animation anim = AnimationUtils.loadAnimation(view.getContext(), animResId);
			view.startAnimation(anim);
			view.setVisibility(visibility);
		}
	}

	private void copyToClipboard(String text) {
		if (clipboardManager == null) {
			clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		}
		// Creates a plain-text clip labelled "simple text" and places it on the system clipboard.
		ClipData clip = ClipData.newPlainText("simple text", text);
		clipboardManager.setPrimaryClip(clip);
	}

	/**
	 * Shows the in-call toast and returns true while the service reports a call; it returns false
	 * when unbound or when the remote call fails.
	 */
	private boolean isCallInProgress() {
		if (getImService() != null) {
			try {
				if (getImService().haveCall()) {
					showToast(R.string.im_error_msg_in_call);
					return true;
				}
			} catch (RemoteException ex) {
				Logger.logException(ex);
			}
		}
		return false;
	}
	/**
	 * Goes through the same consult check as the call-record menu, so starting from the grid is
	 * gated the same way.
	 */
	private void makeCall(boolean isVideo) {
		if (!canMakeCall()) {
			return;
		}
		if (getImService() != null) {
			try {
				getImService().makeCall(imId,consultType,isVideo);
			} catch (RemoteException ex) {
				Logger.logException(ex);
			}
		}
	}

	/**
	 * 聊天过程中，是否可进行语音、视频通话
	 */
	private boolean canMakeCall(){
		if ("1".equals(consultType) || "2".equals(consultType) || "3".equals(consultType) || "4".equals(consultType)
				|| "5".equals(consultType) || "6".equals(consultType) || "7".equals(consultType)) {
			return consultType.equals(String.valueOf(comeInConsultType));
		}
		return false;
	}

	/**
	 * Transcript mode keeps the list pinned to new rows, and selecting the item count moves it to
	 * the last row.
	 */
	private void scrollToBottom() {
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		messageList.setTranscriptMode(true);
		messageList.setSelection(messageAdapter.getCount());
	}

	/**
	 * Spaces the grid cells by 50 layout units, scaled by AutoLayoutHelper, on the left, right and
	 * bottom.
	 */
	private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = AutoLayoutHelper.scale(50);
			outRect.top = 0;
			outRect.right = AutoLayoutHelper.scale(50);
			outRect.bottom = AutoLayoutHelper.scale(50);
		}
	}
}

/*
 * Bottom-sheet payment screen that takes an order id and a PayBean from the launching intent,
 * shows the total and the chosen payment method, and lets the user switch method on a second pager
 * page filled by PayTypeInfoRequest. Confirm sends PayOrderRequest or PayOrderLegacyRequest,
 * chosen by the isGreenReservation extra. The server response then goes to a PayUtils helper
 * picked by the numeric payment code. Outcomes arrive through aliPayHandler, the
 * tenPayResultAction broadcast or onActivityResult, and all end in handlePaySuccess or a failure
 * text plus a delayed UI reset. On success the method is saved in UserConfig, orderStatus "1" is
 * returned to the caller, and the screen closes four seconds later.
 */
package com.zenvator.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvator.area.PayBean;
import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.config.UserConfig;
import com.zenvator.image.IntentActions;
import com.zenvator.image.Logger;
import com.zenvator.image.PayUtils;
import com.zenvator.image.ValueHelper;
import com.zenvator.library.R;
import com.zenvator.network.ApiRequest;
import com.zenvator.network.ApiRequest.OnPostRequestListener;
import com.zenvator.network.ApiRequest.OnPreRequestListener;
import com.zenvator.d.pay.PayInstitutionRequest;
import com.zenvator.d.pay.PayOrderLegacyRequest;
import com.zenvator.d.pay.PayOrderRequest;
import com.zenvator.d.pay.PayTypeInfoRequest;
import com.zenvator.widget.CheckedLinearLayout;
import com.zenvator.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BottomPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Window enter and exit animation resources read from the theme in initViews and replayed by
	 * finish(); both stay 0 when the theme defines no window animation style.
	 */
	private int enterAnimRes;
	private int exitAnimRes;

	/**
	 * Holds two pages: index 0 is the summary with the confirm button, index 1 is the method list.
	 * onPageSelected and onBackPressed rely on these indexes.
	 */
	private MyViewPager viewPager;
	private PayPagerAdapter pagerAdapter;

	private View closeView;
	private TextView totalView;
	private View payTypeLayout;
	private TextView payTitle;
	private TextView discountText;
	private View arrowRight;
	private View loadPayTypeProgress;
	private View confirmButton;
	private TextView payText;
	private View payingProgress;
	private View paySuccessIcon;
	private View backButton;
	private ListView payTypeList;

	private PayTypeAdapter payTypeAdapter;
	private Handler uiHandler;

	/**
	 * Class name of the activity started for payment code 117; it is only read in the onSuccess
	 * branches for that code.
	 */
	private String netPayClassName;
	/**
	 * Read from the "type" extra, defaulting to 1, and passed only to PayTypeInfoRequest together
	 * with bizId.
	 */
	private int payType;
	private String bizId;
	/**
	 * Currently selected method; initData and the list's item click replace or mutate it, and
	 * refreshPayType and the row check marks read it.
	 */
	private PayBean payBean;
	/**
	 * Value later reported by handlePaySuccess: the return of a PayUtils helper, or the orderId
	 * parsed from the response for code 117.
	 */
	private String payInfo;
	private String total;
	/**
	 * Defaults to true when the extra is absent, so confirm then uses PayOrderRequest.
	 */
	private boolean isGreenReservation;
	private boolean isFree;

	/**
	 * Store where showPaySuccess writes the method that last succeeded.
	 */
	private UserConfig preferences2;

	/**
	 * Row colours: black titles, orange discounts for non-balance methods, gray discounts for a
	 * balance that is enough, light gray for a balance that is not.
	 */
	private static int TEXT_COLOR_BLACK = Color.parseColor("#010101");
	private static int TEXT_COLOR_ORANGE = Color.parseColor("#ff4001");
	private static int TEXT_COLOR_GRAY = Color.parseColor("#787878");
	private static int TEXT_COLOR_LIGHT_GRAY = Color.parseColor("#c7c7c7");

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_bottom_pay;
	}

	@Override
	protected void initViews() {
		// Two lookups are needed: the first resolves the theme's window animation style, the
		// second reads the enter and exit animations from that style. Each TypedArray is recycled
		// before the variable is reused.
		TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		int attributeResourceId = a.getResourceId(0, 0);
		a.recycle();
		a = getTheme().obtainStyledAttributes(attributeResourceId,
				new int[] { android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation });
		enterAnimRes = a.getResourceId(0, 0);
		exitAnimRes = a.getResourceId(1, 0);
		a.recycle();

		viewPager = (MyViewPager) findViewById(R.id.vpPay);
		// Swiping is off, so pages change only through setCurrentItem and the user cannot reach
		// the list before it is loaded.
		viewPager.setCanScroll(false);

		pagerAdapter = new PayPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated against the pager for layout params but not attached; PayPagerAdapter attaches
		// them in instantiateItem. The add order fixes page 0 and page 1.
		View pay = inflater.inflate(R.layout.bottom_pay_default, viewPager, false);
		View payTypeInfo = inflater.inflate(R.layout.bottom_pay_list, viewPager, false);
		pagerAdapter.addView(pay);
		pagerAdapter.addView(payTypeInfo);

		closeView = pay.findViewById(R.id.ivClose);
		totalView = (TextView) pay.findViewById(R.id.tvTotalView);
		payTypeLayout = pay.findViewById(R.id.llPayType);
		payTitle = (TextView) pay.findViewById(R.id.tvPayTitle);
		discountText = (TextView) pay.findViewById(R.id.tvDiscount);
		arrowRight = pay.findViewById(R.id.ivArrowRight);
		loadPayTypeProgress = pay.findViewById(R.id.pbLoadPayType);
		confirmButton = pay.findViewById(R.id.btnPayConfirm);
		payText = (TextView) pay.findViewById(R.id.tvPayText);
		payingProgress = pay.findViewById(R.id.pbPaying);
		paySuccessIcon = pay.findViewById(R.id.ivPaySuccess);

		backButton = payTypeInfo.findViewById(R.id.ivBack);
		payTypeList = (ListView) payTypeInfo.findViewById(R.id.lvPayTypeInfo);
		payTypeAdapter = new PayTypeAdapter(this);
		payTypeList.setAdapter(payTypeAdapter);

		// Message 0 closes the screen and message 1 puts the confirm area back to idle. Both are
		// only posted with a 4000 ms delay, by finishDelayed and resetPayUiDelayed.
		uiHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						finish();
						break;
					case 1:
						payingProgress.setVisibility(View.GONE);
						paySuccessIcon.setVisibility(View.GONE);
						payText.setText(R.string.yb_pay_confirm);
						setControlsClickable(true);
						confirmButton.setBackground(getResources().getDrawable(R.drawable.yb_btn_bg_selector));
						break;
					default:
						break;
				}
				return false;
			}
		});

		// The window attributes are edited in place so the sheet spans the full width, wraps its
		// content height and sits at the bottom edge.
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.BOTTOM;
	}

	@Override
	protected void initListeners() {
		// Coming back to page 0 re-enables the controls that onClick turned off. Showing page 1
		// enables the list rows, which start disabled and are disabled again after each choice.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case 0:
						setControlsClickable(true);
						break;
					case 1:
						payTypeAdapter.setItemEnabled(true);
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are disabled before payBean changes, so a second tap during the page change
				// cannot pick another method. refreshPayType then redraws the summary from the new
				// bean.
				payTypeAdapter.setItemEnabled(false);
				payBean = (PayBean) payTypeAdapter.getItem(position);
				refreshPayType();
				viewPager.setCurrentItem(0);
			}
		});
		closeView.setOnClickListener(this);
		payTypeLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		preferences2 = UserConfig.getInstance();
		netPayClassName = getIntent().getStringExtra("netPayClassName");
		payType = getIntent().getIntExtra("type", 1);
		bizId = getIntent().getStringExtra("id");
		// The payBean extra must be present, because every branch below dereferences it.
		payBean = (PayBean) getIntent().getSerializableExtra("payBean");
		// 是否是绿色通道
		isGreenReservation = getIntent().getBooleanExtra("isGreenReservation", true);
		// 是否免费
		isFree = getIntent().getBooleanExtra("isFree", false);
		// 设置支付方式
		String cardType = getPrefs().getString("payType");
		// Choosing the starting method: free orders and an empty saved type use "balance", and so
		// does a saved type when isEnough is "1". Otherwise the saved type is used and the
		// discount is cleared. Example: saved "card" with isEnough "0" gives payType "card" and a
		// hidden discount label.
		if (isFree) {
			payBean.setPayType("balance");
		} else {
			if (TextUtils.isEmpty(cardType) || cardType == null) {
				payBean.setPayType("balance");
			} else {
				if ("1".equals(payBean.getIsEnough())) {
					payBean.setPayType("balance");
				} else {
					payBean.setPayType(cardType);
					payBean.setDiscount(null);
				}
			}
		}
		// Kept for payWithAlipay, which needs the amount next to the order response.
		total = payBean.getTotal();
		totalView.setText(payBean.getTotalView());
		refreshPayType();
		registerPayReceiver();
	}

	/**
	 * The three controls are toggled together. closeView's clickability also decides whether a
	 * back press on page 0 is honoured.
	 */
	public void setControlsClickable(boolean b) {
		payTypeLayout.setClickable(b);
		confirmButton.setClickable(b);
		closeView.setClickable(b);
	}

	@Override
	public void onClick(View v) {
		// Every click first locks the controls so a double tap cannot start two requests. Each
		// branch unlocks again where needed: the method row at once, the back button through
		// onPageSelected, and confirm through uiHandler message 1.
		setControlsClickable(false);
		if (v == closeView) {
			finish();
		} else if (v == payTypeLayout) {
			setControlsClickable(true);
			// For free orders the method row does nothing beyond unlocking, so the balance choice
			// from initData stays.
			if (!isFree) {
				PayTypeInfoRequest payTypeRequest = new PayTypeInfoRequest(this);
				payTypeRequest.setParams(payType, bizId);
				// The arrow is swapped for a spinner during the request; the post listener
				// restores it whatever the result.
				payTypeRequest.setOnPreRequestListener(new OnPreRequestListener() {
					@Override
					public void onPreRequest() {
						arrowRight.setVisibility(View.GONE);
						loadPayTypeProgress.setVisibility(View.VISIBLE);
					}
				});
				payTypeRequest.setCallback(new ApiRequest.ResultCallback<List<PayBean>>() {
					@Override
					public void onSuccess(String extra, String message, List<PayBean> response) {
						// The list is refilled on every open, then page 1 is shown, which enables
						// its rows.
						payTypeAdapter.clear();
						payTypeAdapter.addAll(response);
						viewPager.setCurrentItem(1);
					}

					@Override
					public void onError(String systime, String message, int errorCode) {
						Toast.makeText(BottomPayActivity.this, message, Toast.LENGTH_SHORT).show();
						setControlsClickable(true);
					}
				});
				payTypeRequest.setOnPostRequestListener(new OnPostRequestListener() {
					@Override
					public void onRequestFinished() {
						arrowRight.setVisibility(View.VISIBLE);
						loadPayTypeProgress.setVisibility(View.GONE);
					}
				});
				payTypeRequest.executeWithProgress(false);
			}
		} else if (v == confirmButton) {
			// Both request types share the same success and error handling; only the request class
			// differs.
			if(this.isGreenReservation){
				this.payGreen();
			}else{
				this.payNormal();
			}
		} else if (v == backButton) {
			viewPager.setCurrentItem(0);
		}
	}

	private void payNormal() {
		PayOrderLegacyRequest payOrderRequest = new PayOrderLegacyRequest(BottomPayActivity.this);
		// getPaymentCode turns the bean's payType string into the code that is both sent to the
		// server and used to pick the client-side step in onSuccess.
		final int payTypeCode = getPrefs().getPaymentCode(payBean.getPayType());
		payOrderRequest.setOrderParams(bizId, String.valueOf(payTypeCode));
		payOrderRequest.setOnPreRequestListener(new OnPreRequestListener() {
			@Override
			public void onPreRequest() {
				payText.setText(R.string.yb_being_pay);
				payingProgress.setVisibility(View.VISIBLE);
				confirmButton.setClickable(false);
			}
		});
		payOrderRequest.setCallback(new ApiRequest.ResultCallback<String>() {
			@Override
			public void onSuccess(String extra, String message, String response) {
				// Code 3 pays through payWithUnionPay, where an empty payInfo means failure, and
				// unlocks confirm at once. Code 4 calls payWithAlipay, whose result comes back in
				// aliPayHandler. Code 15 calls payWithWechat, whose result arrives as a broadcast.
				// Code 2 needs no client step. Code 117 opens netPayClassName with the parsed url,
				// and the result comes back to onActivityResult with request code 100. Other codes
				// do nothing here.
				switch (payTypeCode) {
					case 3:
						payInfo = PayUtils.payWithUnionPay(BottomPayActivity.this, response);
						if (TextUtils.isEmpty(payInfo)) {
							payText.setText(R.string.yb_pay_failure);
						}
						confirmButton.setClickable(true);
						confirmButton.setBackground(getResources().getDrawable(R.drawable.yb_btn_bg_selector));
						break;
					case 4:
						payInfo = PayUtils.payWithAlipay(BottomPayActivity.this, total, response, aliPayHandler);
						break;
					case 15:
						payInfo = PayUtils.payWithWechat(BottomPayActivity.this, response);
						break;
					case 2:
						showPaySuccess();
						break;
					case 117:
						Map<String, String> map = PayUtils.parseOrderInfo(response);
						payInfo = map.get("orderId");
						Intent intent = new Intent();
						intent.setClassName(getPackageName(), netPayClassName);
						intent.putExtra("url", map.get("url"));
						startActivityForResult(intent, 100);
						break;
				}
				// Every code except 2 schedules the idle reset four seconds later; code 2 goes
				// through showPaySuccess, which closes the screen instead.
				if (payTypeCode != 2) {
					resetPayUiDelayed();
				}
			}

			@Override
			public void onError(String systime, String message, int errorCode) {
				// On error code 2002 the caller gets orderStatus "2" with the server's systime and
				// the screen closes after four seconds. Any other error shows the failure text and
				// returns to idle.
				Toast.makeText(BottomPayActivity.this, message, Toast.LENGTH_SHORT).show();
				payingProgress.setVisibility(View.GONE);
				// 支付超时
				if (errorCode == 2002) {
					payText.setText(R.string.yb_pay_timeout);
					Intent intent = new Intent();
					intent.putExtra("systime", systime);
					intent.putExtra("orderStatus", "2");
					setResult(RESULT_OK, intent);
					finishDelayed();
				} else {
					payText.setText(R.string.yb_pay_failure);
					resetPayUiDelayed();
				}
			}
		});
		payOrderRequest.executeWithProgress(false);
	}

	private void payGreen() {
		// Same flow as payNormal but with PayOrderRequest; the switch and the error handling
		// mirror it, so a change to one usually belongs in both.
		PayOrderRequest payOrderRequest = new PayOrderRequest(BottomPayActivity.this);
		final int payTypeCode = getPrefs().getPaymentCode(payBean.getPayType());
		payOrderRequest.setOrderParams(bizId, String.valueOf(payTypeCode));
		payOrderRequest.setOnPreRequestListener(new OnPreRequestListener() {
			@Override
			public void onPreRequest() {
				payText.setText(R.string.yb_being_pay);
				payingProgress.setVisibility(View.VISIBLE);
				confirmButton.setClickable(false);
			}
		});
		payOrderRequest.setCallback(new ApiRequest.ResultCallback<String>() {
			@Override
			public void onSuccess(String extra, String message, String response) {
				switch (payTypeCode) {
					case 3:
						payInfo = PayUtils.payWithUnionPay(BottomPayActivity.this, response);
						if (TextUtils.isEmpty(payInfo)) {
							payText.setText(R.string.yb_pay_failure);
						}
						confirmButton.setClickable(true);
						confirmButton.setBackground(getResources().getDrawable(R.drawable.yb_btn_bg_selector));
						break;
					case 4:
						payInfo = PayUtils.payWithAlipay(BottomPayActivity.this, total, response, aliPayHandler);
						break;
					case 15:
						payInfo = PayUtils.payWithWechat(BottomPayActivity.this, response);
						break;
					case 2:
						showPaySuccess();
						break;
					case 117:
						Map<String, String> map = PayUtils.parseOrderInfo(response);
						payInfo = map.get("orderId");
						Intent intent = new Intent();
						intent.setClassName(getPackageName(), netPayClassName);
						intent.putExtra("url", map.get("url"));
						startActivityForResult(intent, 100);
						break;
				}
				if (payTypeCode != 2) {
					resetPayUiDelayed();
				}
			}

			@Override
			public void onError(String systime, String message, int errorCode) {
				Toast.makeText(BottomPayActivity.this, message, Toast.LENGTH_SHORT).show();
				payingProgress.setVisibility(View.GONE);
				// 支付超时
				if (errorCode == 2002) {
					payText.setText(R.string.yb_pay_timeout);
					Intent intent = new Intent();
					intent.putExtra("systime", systime);
					intent.putExtra("orderStatus", "2");
					setResult(RESULT_OK, intent);
					finishDelayed();
				} else {
					payText.setText(R.string.yb_pay_failure);
					resetPayUiDelayed();
				}
			}
		});
		payOrderRequest.executeWithProgress(false);
	}

	private void refreshPayType() {
		// For "balance", confirm is enabled only when isEnough is "1". Example: a balance with
		// isEnough "0" gets light-gray text and a disabled confirm. Any other method always
		// enables confirm.
		payTitle.setText(getPrefs().getPaymentName(payBean.getPayType()));
		String discount = payBean.getDiscount();
		discountText.setText(discount);
		discountText.setVisibility(TextUtils.isEmpty(discount) ? View.GONE : View.VISIBLE);
		if(payBean.getPayType().equals("balance")){
			boolean enable = "1".equals(payBean.getIsEnough());
			payTitle.setTextColor(enable ? TEXT_COLOR_BLACK : TEXT_COLOR_LIGHT_GRAY);
			discountText.setTextColor(enable ? TEXT_COLOR_GRAY : TEXT_COLOR_LIGHT_GRAY);
			if (payBean.getPayType().equals("balance")) {
				confirmButton.setEnabled(enable);
			}
		}else{
			payTitle.setTextColor(TEXT_COLOR_BLACK);
			discountText.setTextColor(TEXT_COLOR_ORANGE);
			confirmButton.setEnabled(true);
		}
	}

	private void finishDelayed() {
		// The delay leaves the success or timeout text visible before message 0 closes the screen.
		uiHandler.sendEmptyMessageDelayed(0, 4000);
	}

	private void resetPayUiDelayed() {
		uiHandler.sendEmptyMessageDelayed(1, 4000);
	}

	@Override
	public void onBackPressed() {
		// On page 1, back returns to the summary. On page 0 it is ignored while closeView is
		// locked, which is the case while a payment is running.
		if (viewPager.getCurrentItem() == 1) {
			viewPager.setCurrentItem(0);
		} else {
			if (closeView.isClickable()) {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerPayReceiver, called from initData.
		unregisterReceiver(payResultReceiver);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the theme's animations from initViews also apply when
		// uiHandler closes the screen.
		overridePendingTransition(enterAnimRes, exitAnimRes); //activity出场动画
	}

	private void registerPayReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(IntentActions.Actions.tenPayResultAction);
		registerReceiver(payResultReceiver, filter);
	}

	public BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(IntentActions.Actions.tenPayResultAction)) {
				// Code "0" counts as success, "-1" and "-2" show failure. A missing or other code
				// leaves the UI unchanged.
				String errCode = intent.getStringExtra("code");
				if ("0".equals(errCode)) {
					handlePaySuccess();
				} else if ("-1".equals(errCode)) {
					payText.setText(R.string.yb_pay_failure);
					resetPayUiDelayed();
				} else if ("-2".equals(errCode)) {
					payText.setText(R.string.yb_pay_failure);
					resetPayUiDelayed();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or missing data counts as failure for any request code.
		if (resultCode != RESULT_OK || data == null) {
			payText.setText(R.string.yb_pay_failure);
			resetPayUiDelayed();
			return;
		}
		if (requestCode == 100) {
			// Request 100 is the netPayClassName activity, which returns a boolean; other request
			// codes read pay_result as a string, where only "success" counts.
			boolean result = data.getExtras().getBoolean("pay_result");
			if (result) {
				handlePaySuccess();
			} else {
				payText.setText(R.string.yb_pay_failure);
				resetPayUiDelayed();
			}
		} else {
			String msg = data.getExtras().getString("pay_result");
			if ("success".equals(msg)) {
				handlePaySuccess();
			} else if ("cancel".equals(msg)) {
				payText.setText(R.string.yb_pay_failure);
				resetPayUiDelayed();
			} else {
				payText.setText(R.string.yb_pay_failure);
				resetPayUiDelayed();
			}
		}
	}

	private Handler aliPayHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 1 shows the missing-app toast without resetting the UI. Any other message
			// carries a result string in obj.
			if (msg.what == 1) {
				showToast(R.string.yb_no_alipay);
			} else {
				String result = msg.obj.toString();
				Logger.logInfo("devlog", "===aliPayResultHandler===result=" + result);
				try {
					// Takes the text between "resultStatus={" and "};me". Example:
					// "resultStatus={9000};memo=" yields "9000". If the closing marker is absent,
					// indexOf returns -1, substring throws, and the catch treats it as failure.
					String status = result.substring(result.indexOf("resultStatus={") + "resultStatus={".length(),
							result.indexOf("};me"));

					// "4000" shows the missing-app toast, "9000" succeeds, and "6001" or anything
					// else shows failure; all but "9000" reset the UI after four seconds.
					if (!TextUtils.isEmpty(status) && status.contains("4000")) {
						showToast(R.string.yb_no_alipay);
						resetPayUiDelayed();
					} else if (!TextUtils.isEmpty(status) && status.contains("9000")) {
						handlePaySuccess();
					} else if (!TextUtils.isEmpty(status) && status.contains("6001")) {
						payText.setText(R.string.yb_pay_failure);
						resetPayUiDelayed();
					} else {
						payText.setText(R.string.yb_pay_failure);
						resetPayUiDelayed();
					}
				} catch (Exception e) {
					Logger.logException(e);
					payText.setText(R.string.yb_pay_failure);
					resetPayUiDelayed();
				}
			}
			return false;
		}
	});

	private void handlePaySuccess() {
		// Reports payInfo to the server without waiting for the answer, then shows success
		// straight away.
		PayInstitutionRequest request = new PayInstitutionRequest(BottomPayActivity.this);
		request.setParams(payInfo);
		request.executeWithProgress(false);
		showPaySuccess();
	}

	private void showPaySuccess() {
		payText.setText(R.string.yb_pay_success);
		payingProgress.setVisibility(View.GONE);
		paySuccessIcon.setVisibility(View.VISIBLE);
		// Saved under the same "payType" key that initData reads through getPrefs() to preselect
		// the method next time.
		preferences2.setString("payType", payBean.getPayType());
		Intent intent = new Intent();
		intent.putExtra("orderStatus", "1");
		setResult(RESULT_OK, intent);
		finishDelayed();
	}

	/**
	 * Serves a fixed list of views inflated up front. instantiateItem attaches the stored view and
	 * destroyItem detaches it, so the view itself is the page key and isViewFromObject compares by
	 * identity.
	 */
	private static class PayPagerAdapter extends PagerAdapter {
		private List<View> views;

		public PayPagerAdapter() {
			views = new ArrayList<>();
		}

		public void addView(View view) {
			views.add(view);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
	}

	/**
	 * One enabled flag covers every row; it starts false, so rows ignore taps until page 1 is
	 * selected.
	 */
	private class PayTypeAdapter extends ArrayAdapter<PayBean> {
		private LayoutInflater inflater;
		private boolean enabled;

		private PayTypeAdapter(Context context) {
			super(context, R.layout.item_pay_new);
			inflater = LayoutInflater.from(context);
		}

		public void setItemEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		@Override
		public boolean isEnabled(int position) {
			return enabled;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View view = convertView;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.item_pay_new, parent, false);
				viewHolder.titleText = (TextView) view.findViewById(R.id.tvPayTitle);
				viewHolder.discountText = (TextView) view.findViewById(R.id.tvDiscount);
				viewHolder.iconView = (ImageView) view.findViewById(R.id.ivPayTypeIcon);
				view.setTag(viewHolder);
				// Scaled only on first inflation; a recycled row was already scaled.
				AutoLayoutHelper.autoSize(view);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			PayBean payBean = getItem(position);
			// The icon level is payTypeId minus one. Example: "3" gives level 2, and an unparsable
			// id falls back to 0, giving -1.
			viewHolder.iconView.setImageLevel(ValueHelper.parseIntOrDefault(payBean.getPayTypeId(), 0) - 1);
			viewHolder.titleText.setText(getPrefs().getPaymentName(payBean.getPayType()));
			String discount = payBean.getDiscount();
			viewHolder.discountText.setText(discount);
			viewHolder.discountText.setVisibility(TextUtils.isEmpty(discount) ? View.GONE : View.VISIBLE);
			if(payBean.getPayType().equals("balance")) {
				boolean enable = "1".equals(payBean.getIsEnough());
				viewHolder.titleText.setTextColor(enable ? TEXT_COLOR_BLACK : TEXT_COLOR_LIGHT_GRAY);
				viewHolder.discountText.setTextColor(enable ? TEXT_COLOR_GRAY : TEXT_COLOR_LIGHT_GRAY);
				viewHolder.iconView.setEnabled(enable);
			}else{
				viewHolder.titleText.setTextColor(TEXT_COLOR_BLACK);
				viewHolder.discountText.setTextColor(TEXT_COLOR_ORANGE);
				viewHolder.iconView.setEnabled(true);
			}
			((CheckedLinearLayout) view).setChecked(payBean.getPayType().equals(BottomPayActivity.this.payBean.getPayType()));
			return view;
		}

		private class ViewHolder {
			TextView titleText;
			TextView discountText;
			ImageView iconView;
		}
	}
}

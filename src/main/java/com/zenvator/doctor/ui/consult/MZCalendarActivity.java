/*
 * Shows a scrollable list of calendar days from CalendarAdapter and opens it at the day given by
 * the "timeMillis" extra, or at today when that extra is absent. A month header tracks the month
 * of the first visible row, and a top button appears once the list has scrolled past its first
 * row. A DiagnoseCalendarRequest fetches the schedule as JSON and hands it to the adapter. When
 * started with "canClick" true, tapping a morning, noon or afternoon slot returns that day's
 * millis and slot code as the result and closes the screen. initData uses the views looked up in
 * initViews, so those views must be bound first.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request2.DiagnoseCalendarRequest;
import com.zenvator.doctor.ui.adapter.CalendarAdapter;
import com.zenvator.image.DateUtils;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.OnViewItemClickListener;

import java.util.Calendar;

import org.json.JSONObject;

public class MZCalendarActivity extends YibaoActivity {
	private Button topButton;

    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11; for example, March gives 2 and selects
     * the third entry, and the month suffix is appended after it.
     */
    private static final String[] MONTH_NAMES = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

	private CalendarAdapter adapter;
	private ListView calendarList;
	private TextView monthTitleText;
	/**
	 * Read from the intent and passed to the adapter; it also decides whether a slot tap ends the
	 * screen with a result.
	 */
	private boolean canClick = false;
	/**
	 * The last first-visible row seen by the scroll listener, so that work is done only when this
	 * row changes; it starts at 0.
	 */
	private int firstVisibleItem = 0;
	/**
	 * The month last written to the header by the scroll listener. It defaults to 0 and is updated
	 * only there.
	 */
	private int currentMonth;

	@Override
    protected int getLayoutResId() {
	    return R.layout.activity_mzcalendar;
	}

	@Override
	protected void initViews() {
		// The title extra is optional; a null or empty value falls back to the default title
		// resource.
		String title = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			setTitleWithBack(title, true);
		}else{
			setTitleWithBack(R.string.activity_mzcalendar_title, true);
		}
		monthTitleText = (TextView) findViewById(R.id.tv_title_month);
		topButton = (Button) findViewById(R.id.btn_Top);
		calendarList = (ListView) findViewById(R.id.lvCalendar);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		canClick = intent.getBooleanExtra("canClick", false);

		long timeMillis = intent.getLongExtra("timeMillis", System.currentTimeMillis());
		adapter = new CalendarAdapter(this, canClick, new OnViewItemClickListener() {
			@Override
            public void onViewItemClick(View view, int position) {
				// Each adapter row is one day, stored as millis, and the listener reports the
				// row's position.
				long mills = (Long) adapter.getItem(position);
				// Stays empty when the tapped view is none of the three slot views.
				String timeLimit = "";
				switch (view.getId()) {
				case R.id.tvMorning:
					timeLimit = "1";
					break;
				case R.id.tvNoon:
					timeLimit = "2";
					break;
				case R.id.tvAfternoon:
					timeLimit = "3";
					break;
				}
				Intent intent = new Intent();
				intent.putExtra("timeMillis", mills);
				intent.putExtra("timeLimit", timeLimit);
				// When canClick is false, the intent is built but discarded and the screen stays
				// open.
				if (canClick) {
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		calendarList.setAdapter(adapter);
		// Checks every row and calls setSelection for each row on the requested day, so the last
		// matching row wins. With one row per day, that row is the requested day.
		for (int i = 0; i < adapter.getCount(); i++) {
			long mills = adapter.getItem(i);
			if (DateUtils.isSameDay(timeMillis, mills)) {
				calendarList.setSelection(i);
			}
		}
		// The header starts from the requested time, not from the first row of the list.
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		int month = c.get(Calendar.MONTH);
		monthTitleText.setText(MONTH_NAMES[month] + getString(R.string.yb_month));
		// Runs after setAdapter, so the adapter exists when the schedule callback calls
		// setSchedule.
		loadSchedule();
	}

	@Override
	protected void initListeners() {
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarList.setSelection(0);
			}
		});

		calendarList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onScroll fires repeatedly during a scroll. Comparing with the stored row skips
				// the work while the top row is unchanged.
				if (MZCalendarActivity.this.firstVisibleItem != firstVisibleItem) {
					MZCalendarActivity.this.firstVisibleItem = firstVisibleItem;
					// For example, row 0 hides the button and row 3 shows it.
					topButton.setVisibility(firstVisibleItem < 1 ? View.GONE : View.VISIBLE);
					Long mills = adapter.getItem(firstVisibleItem);
					final Calendar c = Calendar.getInstance();
					c.setTimeInMillis(mills);
					int month = c.get(Calendar.MONTH);
					// The header is rewritten only when the month changes, e.g. when scrolling
					// from the last day of one month into the first day of the next.
					if (currentMonth != month) {
						currentMonth = month;
						monthTitleText.setText(MONTH_NAMES[month] + "月");
					}
				}
			}
		});
	}

    /**
     * Shows a progress indicator while the request runs. On success the JSON goes to the adapter;
     * on error the server message is shown as a toast.
     */
    private void loadSchedule() {
		DiagnoseCalendarRequest request = new DiagnoseCalendarRequest(this);
		request.setCallback(new ApiRequest.ResultCallback<JSONObject>() {
			@Override
			public void onSuccess(String tag, String msg, JSONObject jsonObject) {
				adapter.setSchedule(jsonObject);
			}

			@Override
			public void onError(String tag, String msg, int resultCode) {
				showToast(msg);
			}
		});
		request.executeWithProgress(true);
	}
}

/*
 * Error and notice overlay for the video player that turns media and player events into an error
 * code plus message texts, shows them above sibling views and lets the user retry through a
 * ReplayListener. processMediaState and processPlayerState read the "ec", "subcode", "status_code"
 * and "error_msg" entries of the event Bundle and check connectivity through NetworkUtils. They
 * then either fill and show the panel through showNotice or hide it, and showLiveError does the
 * same for live states. Retry can come from the replay button's touch handler, the no-network
 * image or the mobile-data play image; each retry that goes through calls onReplay, so the
 * listener must be set first.
 */
package com.lecloud.skin.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lecloud.sdk.utils.NetworkUtils;
import com.lecloud.skin.R;

public class VideoNoticeView extends RelativeLayout implements View.OnTouchListener {

    private TextView errorCodeView;
    private TextView errorMessageView;
    private Button replayButton;
    private Button reportButton;
    private TextView errorMsgView;

    /**
     * Last built error code, kept between calls, so an offline event without a Bundle shows the
     * previous code again.
     */
    private String errorCode;

    private ReplayListener replayListener;
    private ImageView noNetworkImage;
    private FrameLayout nowifiLayout;
    private ImageView nowifiPlayImage;
    /**
     * Read only for player event 202, which shows a notice only when this is true.
     */
    private boolean isLive;
    /**
     * Set by the first tap on the no-network image while on mobile data; nothing in this class
     * clears it, so later taps on that image replay directly.
     */
    private boolean mobileConfirmed = false;

    /**
     * Kept for the NetworkUtils connectivity checks and for the Toast in onTouch.
     */
    private Context context;

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public VideoNoticeView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.letv_skin_v4_notice_layout,
                this, true);
        errorCodeView = (TextView) findViewById(R.id.tv_error_code);
        errorMessageView = (TextView) findViewById(R.id.tv_error_message);
        errorMsgView = (TextView) findViewById(R.id.tv_error_msg);
        replayButton = (Button) findViewById(R.id.btn_error_replay);
        reportButton = (Button) findViewById(R.id.btn_error_report);
        noNetworkImage = (ImageView) findViewById(R.id.iv_edu_nonet);
        nowifiLayout = (FrameLayout) findViewById(R.id.fl_video_nowifi);
        nowifiPlayImage = (ImageView) findViewById(R.id.iv_video_nowifi_play);
        // Tap handling depends on the connection: offline the tap does nothing; on mobile data the
        // first tap swaps to the mobile-data layout and a later tap replays; on any other
        // connection it replays at once.
        noNetworkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.hasConnect(context)) {
                    return;
                }
                if (NetworkUtils.isMobileConnect(context)) {
                    if (!mobileConfirmed) {
                        noNetworkImage.setVisibility(View.GONE);
                        nowifiLayout.setVisibility(View.VISIBLE);
                        mobileConfirmed = true;
                    } else {
                        replayListener.onReplay();
                        setVisibility(View.GONE);
                    }
                } else {
                    replayListener.onReplay();
                    setVisibility(View.GONE);
                }

            }
        });
        // Play button of the mobile-data layout: it closes that layout, then either falls back to
        // the no-network image when the connection is gone, or hides the whole panel and replays.
        nowifiPlayImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nowifiLayout.setVisibility(View.GONE);
                if (!NetworkUtils.hasConnect(context)) {
                    noNetworkImage.setVisibility(View.VISIBLE);
                } else {
                    noNetworkImage.setVisibility(View.GONE);
                    setVisibility(View.GONE);
                    replayListener.onReplay();
                }
            }
        });
        // One listener serves both the panel and the replay button; onTouch returns true for every
        // event, so touches on the panel are consumed.
        setOnTouchListener(this);
        replayButton.setOnTouchListener(this);
    }

    /**
     * errorMsgView is updated only when it is already visible: an empty msg hides it, otherwise it
     * shows msg in parentheses, so "x" becomes "(x)"; once hidden it stays hidden on later calls.
     * bringToFront keeps the panel above its sibling views.
     */
    private void showNotice(String code, String msg, String message,
                            String replayStr, String reportStr) {
        checkCodes(code, message);
        errorCodeView.setText(code);
        errorMessageView.setText(message);

        if (errorMsgView.getVisibility() == View.VISIBLE) {
            errorMsgView.setVisibility(TextUtils.isEmpty(msg) ? GONE : View.VISIBLE);
            errorMsgView.setText("(" + msg + ")");
        }

        setVisibility(View.VISIBLE);
        bringToFront();
    }

    // The results of these checks are not used.
    private void checkCodes(String code, String message) {
        if (code != null && !code.equals("") && !code.equals("0")) {
            code.equals("-1");
        }
        if (message != null) {
            message.isEmpty();
        }
    }

    /**
     * When online, a null extra shows nothing. The code shown is ec plus "-subcode" when
     * subcode is non-empty: ec "123456" with subcode "7" gives "123456-7".
     */
    public void processMediaState(int what, Bundle extra) {
        Log.e("wlc", "【processMediaState】event:" + what + ";data:" + extra);
        // Online, the characters at index 3 and 4 of ec pick the texts: for ec "123016",
        // substring(3, 5) is "01", which selects the network-failure texts; "00" or "02" select
        // the play-error texts; any other pair, or an ec of five characters or fewer, shows the
        // Bundle's error_msg.
        if (NetworkUtils.hasConnect(context)) {
            if (extra == null) {
                return;
            }
            extra.getInt("status_code");
            String ecCode = extra.getString("subcode");
            errorCode = extra.getString("ec") + (TextUtils.isEmpty(ecCode) ? "" : ("-" + ecCode));
            String ec = extra.getString("ec");
            if (!TextUtils.isEmpty(ec) && ec.length() > 5) {
                ec = ec.substring(3, 5);
                if ("00".equals(ec) || "02".equals(ec)) {
                    String errorMsgStr = getResString(R.string.play_error);
                    showNotice(errorCode, errorMsgStr, getResString(R.string.letv_notice_message),
                            getResString(R.string.replay), getResString(R.string.submit_error_info));
                } else if ("01".equals(ec)) {
                    showNotice(errorCode, getResString(R.string.net_fail), getResString(R.string.net_error),
                            getResString(R.string.replay), getResString(R.string.submit_error_info));
                } else {
                    String error_message = extra.getString("error_msg");
                    showNotice(errorCode, error_message, getResString(R.string.letv_notice_message),
                            getResString(R.string.replay), getResString(R.string.submit_error_info));
                }
            } else {
                String error_message = extra.getString("error_msg");
                showNotice(errorCode, error_message, getResString(R.string.letv_notice_message),
                        getResString(R.string.replay), getResString(R.string.submit_error_info));
            }
        } else {
            // Offline, the code gets a "-00" suffix instead of the subcode, and a null Bundle
            // leaves the previous errorCode in place.
            if (extra != null) {
                errorCode = extra.getString("ec") + "-00";
            }
            showNotice(errorCode, getResString(R.string.net_fail), getResString(R.string.net_error),
                    getResString(R.string.replay), getResString(R.string.submit_error_info));
        }
    }

    private String getResString(int strId) {
        return getResources().getString(strId);
    }

    /**
     * States 0, 3 and 1 each pick their own message resource and any other value picks
     * live_no_sig; code and msg are passed empty, so a visible errorMsgView is hidden.
     */
    public void showLiveError(int state) {
        String message;

        if (state == 0) {
            message = getResString(R.string.live_no_start);
        } else if (state == 3) {
            message = getResString(R.string.live_end);
        } else if (state == 1) {
            message = getResString(R.string.live_sig_recovery);
        } else {
            message = getResString(R.string.live_no_sig);
        }
        showNotice("", "", message,
                getResString(R.string.replay), getResString(R.string.submit_error_info));
    }

    public void processPlayerState(int what, Bundle extra) {
        Log.e("wlc", "【processPlayerState】event:" + what + ";data:" + extra);
        // The connectivity check runs before the switch, so while offline every event, whatever
        // its number, shows the network-failure notice and returns.
        if (!NetworkUtils.hasConnect(context)) {
            if (extra != null) {
                errorCode = extra.getString("ec") + "-00";
            }
            showNotice(errorCode, getResString(R.string.net_fail), getResString(R.string.net_error),
                    getResString(R.string.replay), getResString(R.string.submit_error_info));
            return;
        }
        // status stays 0 when there is no Bundle, and 0 matches none of the codes tested for event
        // 206.
        int status = 0;
        if (extra != null) {
            status = extra.getInt("status_code");

        }
        switch (what) {
            // Shows a notice with the fixed code "10000" only for live playback; for other
            // playback, event 202 changes nothing.
            case 202: {
                if (isLive) {
                    if (NetworkUtils.hasConnect(context)) {
                        errorCode = "10000";
                        showNotice(errorCode, getResString(R.string.play_fail), getResString(R.string.net_error),
                                getResString(R.string.replay), getResString(R.string.submit_error_info));
                    } else {
                        errorCode = "10000";
                        showNotice(errorCode, getResString(R.string.play_fail), getResString(R.string.net_change),
                                getResString(R.string.replay), getResString(R.string.submit_error_info));
                    }

                }
            }
            break;
            // Events 205, 212 and 7008 use the same ec classification as the online path of
            // processMediaState; without a Bundle nothing happens.
            case 205:
            case 212:
            case 7008: {
                if (extra != null) {
                    if (NetworkUtils.hasConnect(context)) {
                        String de = extra.getString("ec");
                        String ecCode = extra.getString("subcode");
                        errorCode = extra.getString("ec") + (TextUtils.isEmpty(ecCode) ? "" : ("-" + ecCode));
                        if (!TextUtils.isEmpty(de) && de.length() > 5) {
                            de = de.substring(3, 5);
                            if ("00".equals(de) || "02".equals(de)) {
                                String errorMsgStr = getResString(R.string.play_error);
                                showNotice(errorCode, errorMsgStr, getResString(R.string.letv_notice_message),
                                        getResString(R.string.replay), getResString(R.string.submit_error_info));
                            } else if ("01".equals(de)) {
                                showNotice(errorCode, getResString(R.string.net_fail), getResString(R.string.net_error),
                                        getResString(R.string.replay), getResString(R.string.submit_error_info));
                            } else {
                                String error_message = extra.getString("error_msg");
                                showNotice(errorCode, error_message, getResString(R.string.letv_notice_message),
                                        getResString(R.string.replay), getResString(R.string.submit_error_info));
                            }
                        } else {
                            String error_message = extra.getString("error_msg");
                            showNotice(errorCode, error_message, getResString(R.string.letv_notice_message),
                                    getResString(R.string.replay), getResString(R.string.submit_error_info));
                        }
                    } else {
                        showNotice("10000", getResString(R.string.net_fail), getResString(R.string.net_error),
                                getResString(R.string.replay), getResString(R.string.submit_error_info));
                    }
                }
            }
            break;
            // Status 500004 while offline shows a network-failure notice; status 500004 while
            // online, 500005 and 500006 hide the panel; any other status leaves the panel as it
            // is.
            case 206: {
                if (status == 500004 && !NetworkUtils.hasConnect(context)) {
                    errorCode = "10000";
                    showNotice(errorCode, getResString(R.string.net_fail), getResString(R.string.net_error),
                            getResString(R.string.replay), getResString(R.string.submit_error_info));
                } else if (status == 500006 || status == 500005 || status == 500004) {
                    setVisibility(View.GONE);
                }
            }
            break;
            case 8004: {
                if (!NetworkUtils.hasConnect(context)) {
                    showNotice("10000", getResString(R.string.net_fail), getResString(R.string.net_error),
                            getResString(R.string.replay), getResString(R.string.submit_error_info));
                }
            }
            break;
            // Events 7005 and 8005 only hide the panel; events not listed change nothing.
            case 7005:
            case 8005:
                setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before any retry path runs, since those paths call onReplay without a null
     * check.
     */
    public void setRePlayListener(ReplayListener replayListener) {
        this.replayListener = replayListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the release of a touch on the replay button acts: it fires the click, then either
        // shows a short Toast and keeps the panel when offline, or hides the panel and calls
        // onReplay.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.btn_error_replay) {
                v.performClick();
                if (!NetworkUtils.hasConnect(context)) {
                    Toast.makeText(context, getResString(R.string.network_none), Toast.LENGTH_SHORT).show();
                    return true;
                }
                setVisibility(View.GONE);
                replayListener.onReplay();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Callback through which the panel asks its owner to restart playback.
     */
    public interface ReplayListener {
        void onReplay();
    }
}

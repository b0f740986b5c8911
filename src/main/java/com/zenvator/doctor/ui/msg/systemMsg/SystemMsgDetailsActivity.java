/*
 * Shows one system message handed over in the launching intent: its description, a reply text and
 * a time shown relative to now. The reply text and time are read from the message's JSON content,
 * and each falls back to a second key when the first is empty. If that still gives no time, the
 * message's own creation time is used. initData writes into the views that initViews looks up, so
 * initViews has to run first.
 */
package com.zenvator.doctor.ui.msg.systemMsg;

import android.text.TextUtils;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.image.DateUtils;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgDetailsActivity extends YibaoActivity {

    private TextView tvDesc;
    private TextView tvReplyContent;
    private TextView tvTime;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_system_msg_details;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.msg_system, true);
        tvReplyContent = (TextView) findViewById(R.id.tv_reply_content);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // The caller must put a MsgBean under the key "msgBean"; without it getSerializableExtra
        // returns null and the next line fails.
        MsgBean msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        tvDesc.setText(msgBean.getMsgDesc());
        try {
            JSONObject jsonObject = new JSONObject(msgBean.getMsgContent());
            String replyContent = JsonUtils.getString(jsonObject, "replyContent");
            // An empty or missing "replyContent" falls back to "content".
            if (TextUtils.isEmpty(replyContent)) {
                replyContent = JsonUtils.getString(jsonObject, "content");
            }
            tvReplyContent.setText(replyContent);
            String replyTime = JsonUtils.getString(jsonObject, "replyTime");
            if (TextUtils.isEmpty(replyTime)) {
                replyTime = JsonUtils.getString(jsonObject, "date");
            }
            // A third fallback: when neither "replyTime" nor "date" gives a value, the stored
            // creation time of the message is formatted instead.
            if (TextUtils.isEmpty(replyTime)) {
                replyTime = msgBean.getCreateTime();
            }
            tvTime.setText(DateUtils.formatRelative(replyTime, false));
        } catch (JSONException e) {
            Logger.logException(e);
        }

    }

}

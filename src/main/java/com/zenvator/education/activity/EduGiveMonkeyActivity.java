/*
 * Runs the reward screen for an article, letting the user pick a preset amount or type one and
 * then send it to the article's author. Article and author ids come from a serialized intent
 * extra, and the author name and avatar are shown in the header. The preset grid and the amount
 * field stay in step through the adapter's static selected-items list: a tap writes the amount
 * into the field, and every text change rebuilds the selection from the text. The account balance
 * is requested once at start. After it arrives, the OK button also rejects amounts above it before
 * submitting.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.adapter.GiveMonkeyAdapter;
import com.zenvator.education.model.ArticleBean;
import com.zenvator.education.request.DocAccountRequest;
import com.zenvator.education.request.RewardArticleRequest;
import com.zenvator.education.utils.NetworkUtils2;
import com.zenvator.education.view.DecimalInputFilter;
import com.zenvator.image.BitmapUtils;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.ItemClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赞赏页面
 */
public class EduGiveMonkeyActivity extends EducationActivity implements View.OnClickListener {

    private GridView gridView;
    private RelativeLayout rlPay;
    private Button mBtnOK;
    private ImageView ivHead;
    private TextView tvUserName, tvPayWay, tvRewardMoney;
    /**
     * Preset labels, each an integer followed by the one-character 元 suffix that the click handler
     * strips off.
     */
    private List<String> mData;
    private GiveMonkeyAdapter adapter;
    private ArticleBean payLoadData;
    private EditText etInputMoney;
    private String articleId = null, authorId = null, authorType = null;
    private DocAccountRequest accountRequest;
    private RewardArticleRequest rewardRequest;
    private Context mContext;
    /**
     * Account balance parsed from the balance request's model; it is only meaningful once
     * isRecharge is true.
     */
    private float balance;
    /**
     * Trimmed text of the amount field, set on every text change and sent unchanged as the price.
     */
    private String money;
    /**
     * Becomes true only when the balance request succeeds, so the balance check in onClick is
     * skipped when the balance is unknown.
     */
    private boolean isRecharge;
    /**
     * Parsed value of money, or 0 when the field is empty, so the OK button can reject empty input
     * with the same check as zero.
     */
    private float rewardMoney;

    @Override
    public int getLayoutResId() {
        return R.layout.edu_activity_give_monkey;
    }

    @Override
    public void initViews() {
        setTitleWithBack("赞赏", true);
        ivHead = (ImageView) findViewById(R.id.clv_headImg);
        tvUserName = (TextView) findViewById(R.id.tv_name);
        gridView = (GridView) findViewById(R.id.gridView);
        tvPayWay = (TextView) findViewById(R.id.tv_pay_way_select);
        mBtnOK = (Button) findViewById(R.id.btn_ok);
        etInputMoney = (EditText) findViewById(R.id.et_money);
        tvRewardMoney = (TextView) findViewById(R.id.tv_money_count);
        rlPay = (RelativeLayout) findViewById(R.id.rl_pay_way_select);
    }

    @Override
    public void initData() {
        mContext = this;
        // If the extra is missing, articleId, authorId and authorType stay null and the header
        // keeps its layout defaults.
        payLoadData = (ArticleBean) getIntent().getSerializableExtra("eduArticleSeriableBean");
        if (payLoadData != null) {

            articleId = payLoadData.getArticleID();
            authorId = payLoadData.getAuthorId();
            authorType = payLoadData.getAuthorType();
            // authorType must be numeric text for Integer.valueOf. Types 1, 2 and 3 all show the
            // same author name, and any other number leaves the name unset but still loads the
            // avatar.
            if (authorType != null) {
                if (Integer.valueOf(authorType) == 1) {
                    tvUserName.setText(payLoadData.getArticleInfo().getAuthorName());
                } else if (Integer.valueOf(authorType) == 2) {
                    tvUserName.setText(payLoadData.getArticleInfo().getAuthorName());
                } else if (Integer.valueOf(authorType) == 3) {
                    tvUserName.setText(payLoadData.getArticleInfo().getAuthorName());
                }
                BitmapUtils.loadImageWithDefault(ivHead, payLoadData.getArticleInfo().getAvatar(),
                        R.drawable.edu_default_article_doctor_user_image);
            }
        }
        mData = new ArrayList<String>();
        mData.add("1元");
        mData.add("5元");
        mData.add("10元");
        mData.add("20元");
        mData.add("88元");
        mData.add("168元");

        InputFilter[] filters = {new DecimalInputFilter()};
        etInputMoney.setFilters(filters);

        // Keeps at most one preset selected: the shared list is cleared and the tapped value is
        // re-added only if its checkbox is now checked.
        adapter = new GiveMonkeyAdapter(mContext,new ItemClickCallback<String>() {
            @Override
            public void onItemClick(View v, String value) {
                List<String> selected = GiveMonkeyAdapter.getSelectedItems();
                selected.clear();
                if (((AppCompatCheckBox)v).isChecked()) {
                    selected.add(value);
                }
                adapter.notifyDataSetChanged();
                // Strips the trailing 元, e.g. "88元" becomes "88", parses it to 88 and writes "88"
                // into the field. Once the text watcher is registered, that setText runs
                // afterTextChanged, which rebuilds the selection from the new text.
                String life = value.substring(0, value.length() - 1);    //截取金额
                int money = Integer.parseInt(life);                 //转成整型
                String payMoney = String.valueOf(money);            //金额二次处理
                etInputMoney.setText(payMoney);
                // Moves the cursor to the end of the inserted amount.
                etInputMoney.setSelection(payMoney.length());
            }
        });
        adapter.addAll(mData);
        gridView.setAdapter(adapter);
        // The balance is only queried if the network is up at start; otherwise isRecharge stays
        // false.
        if (NetworkUtils2.isNetworkAvailable(mContext)) {
            this.loadBalance();
        } else {
            showToast(getResources().getString(R.string.edunet_unavaliable));
        }
    }

    @Override
    public void initListeners() {
        mBtnOK.setOnClickListener(this);

        etInputMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text uses black 60px type and is parsed, so "12.5" gives rewardMoney
                // 12.5. Empty text falls back to grey 48px type and 0.
                money = s.toString().trim();
                if (money.length() > 0) {
                    etInputMoney.setTextColor(getResources().getColor(R.color.black));
                    etInputMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60f);
                    rewardMoney = Float.parseFloat(money);
                } else {
                    rewardMoney = 0F;
                    etInputMoney.setTextColor(Color.parseColor("#9f9f9f"));
                    etInputMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48f);
                }

                // Typed text selects a preset only when it matches a label exactly: "5" becomes
                // "5元" and selects that item, while "5.0" becomes "5.0元", which matches nothing,
                // so no item is selected.
                String finalMoney = money + "元";
                List<String> selected = GiveMonkeyAdapter.getSelectedItems();
                selected.clear();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (TextUtils.equals(finalMoney, (CharSequence) adapter.getItem(i))) {
                        selected.add(finalMoney);
                        break;
                    }

                }
                GiveMonkeyAdapter.setSelectedItems(selected);
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_pay_way_select) {

        } else if (v.getId() == R.id.btn_ok) {
            // Catches both an empty field and a typed zero, since each leaves rewardMoney at 0 or
            // below.
            if (rewardMoney <= 0) {
                showToast("赏金应大于0元");
            } else {
                // The balance comparison only applies once the balance has loaded; otherwise the
                // reward is submitted without it.
                if (isRecharge) {
                    if (rewardMoney > balance) {
                        showToast("您的余额不足");
                    } else {
                        if (NetworkUtils2.isNetworkAvailable(mContext)) {
                            submitReward();
                        } else {
                            showToast(getResources().getString(R.string.edunet_unavaliable));
                        }
                    }
                } else {
                    if (NetworkUtils2.isNetworkAvailable(mContext)) {
                        submitReward();
                    } else {
                        showToast(getResources().getString(R.string.edunet_unavaliable));
                    }
                }
            }
        }
    }

    // 查询账户余额
    private void loadBalance() {
        // setParams(1, "") is passed to the account request as is. On success the model string is
        // read as the numeric balance and also shown through the edu_account format string.
        accountRequest = new DocAccountRequest(mContext);
        accountRequest.setParams(1, "");
        accountRequest.executeWithProgress(true);
        accountRequest.setCallback(new ApiRequest.ResultCallback<String>() {
            @Override
            public void onSuccess(String toastMsg, String content, String model) {
                balance = Float.parseFloat(model);
                tvRewardMoney.setText(getString(R.string.edu_account, model));
                isRecharge = true;
            }

            @Override
            public void onError(String errorCode, String errorMsg, int operationType) {
                showToast(errorMsg);
            }
        });
    }

    private void submitReward() {
        // An empty money string is rejected here as well, since submitReward sends money rather
        // than rewardMoney.
        if (TextUtils.isEmpty(money)) {
            showToast("请输入金额");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("articleId", articleId);
            params.put("authorId", authorId);
            params.put("authorType", authorType);
            // The price is the trimmed field text exactly as typed, not the parsed float.
            params.put("price", money);
            rewardRequest = new RewardArticleRequest(mContext);
            rewardRequest.requestAll(params);
            rewardRequest.executeWithProgress(true);
            rewardRequest.setCallback(new ApiRequest.ResultCallback<String>() {
                @Override
                public void onSuccess(String toastMsg, String content, String model) {
                    // Only a successful reward closes the screen. Errors just show the server's
                    // message and leave the form as it was.
                    showToast("赞赏成功");
                    finish();
                }

                @Override
                public void onError(String errorCode, String errorMsg, int operationType) {
                    showToast(errorMsg);
                }
            });
        }
    }

    @Override
    public void getSoftInputHeight() {
    }


}

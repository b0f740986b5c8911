/*
 * Lets the user pick or type an amount to reward the author of an article passed in by intent,
 * checks it against the account balance when known, and posts the reward. initData reads the
 * article bean, fills the header, builds the preset amount grid and starts the balance request;
 * initListeners wires the OK button and the edit box. The edit box and the grid stay in step
 * through the adapter's static selected-items list: tapping a preset writes its number into the
 * box, and every text change reselects the preset whose label matches. amount, priceText, balance
 * and balanceLoaded are shared by the text watcher, the balance callback and onClick.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.content.Intent;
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
import com.zenvator.education.model.EduArticleBean;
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
 * 视频赞赏
 */
public class EduVideoGiveMonkeyActivity extends EducationActivity implements View.OnClickListener {

    private ImageView headImage;
    private TextView nameText;  //名称
    private Context context;
    private GridView amountGrid; //选择一些的列
    private GiveMonkeyAdapter amountAdapter;
    private List<String> amounts; //金额
    private TextView payWayText;    //余额
    private Button okButton;
    private EditText moneyEdit;      // 金额
    private TextView moneyCountText; //余额
    private String priceText; //编辑框金额
    private RelativeLayout payWayLayout;

    /**
     * amount mirrors the edit box as a number and is 0 when the box is empty; balance holds the
     * parsed server balance and means something only once balanceLoaded is true.
     */
    private float balance, amount;
    private DocAccountRequest balanceRequest;
    private RewardArticleRequest rewardRequest;
    private EduArticleBean articleBean; //视频主体的Bean
    private String articleId = null;   //文章id
    private String authorId = null;   //作者id
    private int authorType;
    /**
     * Stays false if the network was down at start or the balance request failed; onClick then
     * submits without the balance check.
     */
    private boolean balanceLoaded;


    /**
     * 填充布局
     */
    @Override
    public int getLayoutResId() {
        return R.layout.edu_activity_give_monkey;
    }

    /**
     * 初始化VIEW
     */
    @Override
    public void initViews() {
        setTitleWithBack("赞赏", true);
        headImage = (ImageView) findViewById(R.id.clv_headImg);  //头像
        nameText = (TextView) findViewById(R.id.tv_name);  //名称
        amountGrid = (GridView) findViewById(R.id.gridView);
        payWayText = (TextView) findViewById(R.id.tv_pay_way_select);  //余額
        okButton = (Button) findViewById(R.id.btn_ok);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        moneyCountText = (TextView) findViewById(R.id.tv_money_count);  //账户余额
        payWayLayout = (RelativeLayout) findViewById(R.id.rl_pay_way_select);  //账户余额

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        context = this;

        // 获取文章id、作者id和作者类型
        Intent intent = getIntent();
        // The bean is used without a null check, so the caller must put an EduArticleBean under
        // this key or initData throws.
        articleBean = (EduArticleBean) intent.getSerializableExtra("eduArticleSeriableBean"); //bean主体

        articleId = articleBean.getArticleID();
        authorId = articleBean.getAuthorId();
        authorType = articleBean.getAuthorType();

        // For author types 1, 2 and 3 the name comes from the article info; any other type leaves
        // the name view as laid out.
        if (Integer.valueOf(authorType) == 1) {
            nameText.setText(articleBean.getArticleInfo().getAuthorName());
        } else if (Integer.valueOf(authorType) == 2) {
            nameText.setText(articleBean.getArticleInfo().getAuthorName());
        } else if (Integer.valueOf(authorType) == 3) {
            nameText.setText(articleBean.getArticleInfo().getAuthorName());
        }

        /** 头像 **/
        BitmapUtils.loadImageWithDefault(headImage,articleBean.getArticleInfo().getAvatar(),
                R.drawable.edu_default_article_doctor_user_image);


        // Each label is a whole number plus the one-character 元 suffix; the item click strips that
        // character and the text watcher appends it, so both depend on this form.
        amounts = new ArrayList<String>();
        amounts.add("1元");
        amounts.add("5元");
        amounts.add("10元");
        amounts.add("20元");
        amounts.add("88元");
        amounts.add("168元");
        InputFilter[] filters = {new DecimalInputFilter()};
        moneyEdit.setFilters(filters);
        amountAdapter = new GiveMonkeyAdapter(context, new ItemClickCallback<String>() {
            @Override
            public void onItemClick(View view, String item) {
                // Selection is single: the shared list is cleared and only the tapped item is
                // added back if its box is now checked.
                List<String> selectedItems = GiveMonkeyAdapter.getSelectedItems();
                selectedItems.clear();
                AppCompatCheckBox checkView = (AppCompatCheckBox) view;
                if (checkView.isChecked()) {
                    selectedItems.add(item);
                }
                amountAdapter.notifyDataSetChanged();
                // Drops the suffix and round-trips through an int, so "20元" becomes "20". setText
                // then fires the text watcher, which sets amount to 20 and rebuilds the selection
                // from "20元".
                String money = item.substring(0, item.length() - 1);
                money = String.valueOf(Integer.parseInt(money));
                moneyEdit.setText(money);
                moneyEdit.setSelection(money.length());
            }
        });
        amountAdapter.addAll(amounts);
        amountGrid.setAdapter(amountAdapter);


        //根据网络状态进行判断是否加载
        if (NetworkUtils2.isNetworkAvailable(context)) {
            loadBalance();
        } else {
            showToast(getResources().getString(R.string.edunet_unavaliable));
        }
    }

    /**
     * 设置点击监听
     */
    @Override
    public void initListeners() {
        okButton.setOnClickListener(this);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including text set by a preset tap.
                priceText =s.toString().trim();
                // Non-empty text is shown at 60px and parsed into amount; empty text resets amount
                // to 0 and switches to 48px with a fixed color.
                if (priceText.length() > 0) {
                    moneyEdit.setTextColor(getResources().getColor(R.color.black));
                    moneyEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
                    amount = Float.parseFloat(priceText);
                } else {
                    amount = 0;
                    moneyEdit.setTextColor(Color.parseColor("#9f9f9f"));
                    moneyEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
                }
                // Typing "5" gives "5元", which matches a preset and selects it. "5.5" gives "5.5元"
                // and an empty box gives "元"; neither matches, so nothing stays selected.
                String amountStr = priceText + "元";
                List<String> selectedItems = GiveMonkeyAdapter.getSelectedItems();
                selectedItems.clear();
                for (int i = 0; i < amountAdapter.getCount(); i++) {
                    if (TextUtils.equals(amountStr, (CharSequence) amountAdapter.getItem(i))) {
                        selectedItems.add(amountStr);
                        break;
                    }
                }
                GiveMonkeyAdapter.setSelectedItems(selectedItems);
                amountAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_pay_way_select) {
            // 支付方式选择暂无操作
        } else if (v.getId() == R.id.btn_ok) {
            // An empty box or 0 is refused here before any network call.
            if (amount <= 0) {
                showToast("赏金应大于0元");
                return;
            }
            // With a known balance, e.g. balance 10 and amount 20, the reward is refused locally;
            // if the balance never loaded, the request goes straight to the server.
            if (balanceLoaded) {
                if (amount > balance) {
                    showToast("您的余额不足");
                } else {
                    if (NetworkUtils2.isNetworkAvailable(context)) {
                        submitReward();
                    } else {
                        showToast(getResources().getString(R.string.edunet_unavaliable));
                    }
                }
            } else {
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    submitReward();
                } else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                }

            }
        }

    }

    /**
     * Fetches the account balance with a progress indicator. On success the result string is
     * parsed into balance, shown in moneyCountText, and balanceLoaded is set.
     */
    private void loadBalance() {
        balanceRequest = new DocAccountRequest(context);
        balanceRequest.setParams(1, "");
        balanceRequest.executeWithProgress(true);
        balanceRequest.setCallback(new ApiRequest.ResultCallback<String>() {
            @Override
            public void onSuccess(String api, String resultDesc, String result) {
                balance = Float.parseFloat(result);
                moneyCountText.setText(getString(R.string.edu_account, result));
                balanceLoaded = true;
            }

            @Override
            public void onError(String api, String rawErrorDesc, int errorCode) {
                // Only error code 2001 shows the server's description; other codes show nothing.
                switch (errorCode) {
                    case 2001:
                        showToast(rawErrorDesc);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 提交赞赏
    private void submitReward() {
        // Sends priceText, the trimmed text as typed, not the parsed amount. The other parameters
        // come from the article bean read in initData.
        if (TextUtils.isEmpty(priceText)) {
            showToast("请输入金额");
            return;
        }
        Map<String,String> parameterMap = new HashMap<>();
        parameterMap.put("articleId",articleId);
        parameterMap.put("authorId",authorId);
        parameterMap.put("authorType",String.valueOf(authorType));
        parameterMap.put("price",priceText);
        rewardRequest = new RewardArticleRequest(context);
        rewardRequest.requestAll(parameterMap);
        rewardRequest.executeWithProgress(true);
        rewardRequest.setCallback(new ApiRequest.ResultCallback<String>() {


            @Override
            public void onSuccess(String api, String resultDesc, String result) {
                // Closes the screen on success; on error the screen stays open so the user can try
                // again.
                showToast("赞赏成功");
                finish();
            }

            @Override
            public void onError(String api, String rawErrorDesc, int errorCode) {

                switch (errorCode) {
                    case 2001:
                        showToast(rawErrorDesc);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void getSoftInputHeight() {

    }
}

/*
 * Shows one text article fetched by id and lets the reader reward its author. initData fetches the
 * article named by the "articleId" extra, and onSuccess stores it in the article field, fills the
 * header and loads the HTML; the reward click later reads that field. With status 2002 the id is
 * recorded, RESULT_OK is returned and the screen closes, while any other failure only shows the
 * server's message.
 */
package com.zenvator.education.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.model.ArticleBean;
import com.zenvator.education.model.EduArticle;
import com.zenvator.education.request.ArticleInfoRequest;
import com.zenvator.education.utils.DateUtils;
import com.zenvator.education.view.EduShowImageWebView;
import com.zenvator.network.ApiRequest;

/**
 * A text article: title, author, date, reads and its content, and a reward for its author. A gone article is noted in the
 * "downarticleids" preferences under "brokenid", as the video article screen does, and the screen
 * closes.
 */
public class EduArticleContentDetailActivity extends EducationActivity {
    private TextView titleView;
    private TextView infoView;
    private EduShowImageWebView contentView;
    private String articleId;
    private TextView rewardView;
    /**
     * Null until the fetch succeeds; the reward click reads the author's id and type from it.
     */
    private EduArticle article;

    @Override
    protected int getLayoutResId() {
        return R.layout.edu_activity_article_content_detail;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.edu_article_detail_title, true);
        titleView = (TextView) findViewById(R.id.tv_detail_title);
        infoView = (TextView) findViewById(R.id.tv_detail_info);
        contentView = (EduShowImageWebView) findViewById(R.id.wv_detail_content);
        rewardView = (TextView) findViewById(R.id.tvRight);
        rewardView.setText(R.string.edu_reward_ok);
        // onPageFinished runs once the loaded HTML is in the page, so the two view calls that
        // follow act on the article's content rather than on an empty page.
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                contentView.injectImageClickListeners();
                contentView.loadSource(view);
            }
        });
    }

    @Override
    protected void initData() {
        articleId = getIntent().getStringExtra("articleId");
        ArticleInfoRequest request = new ArticleInfoRequest(this);
        // The "articleId" extra must be a decimal long, since Long.parseLong throws
        // NumberFormatException otherwise.
        request.requestByArticleId(Long.parseLong(articleId));
        request.setCallback(new ApiRequest.ResultCallback<EduArticle>() {
            @Override
            public void onSuccess(String url, String msg, EduArticle article) {
                EduArticleContentDetailActivity.this.article = article;
                // The reward button is made visible only here, after article has been set.
                rewardView.setVisibility(View.VISIBLE);
                titleView.setText(article.getTitle());
                // The info line is author, two spaces, date, two spaces, the reading label and the
                // count, so an author "A" with 12 reads gives "A  <date>  阅读 12".
                infoView.setText(article.getAuthorName() + "  " + DateUtils.formatDateOnly(article.getDate())
                        + "  阅读 " + article.getReadCount());
                // The page's pictures open in the preview: the view reads them between the markers.
                contentView.loadDataWithBaseURL(null, "<!-- start -->" + article.getContent() + "<!-- end -->",
                        "text/html", "utf-8", null);
            }

            @Override
            public void onError(String code, String msg, int status) {
                if (status == 2002) {
                    showToast(R.string.edu_article_not_exist);
                    // Mode 0 is a private preferences file, and each gone article overwrites the
                    // single "brokenid" value, so only the latest id is kept.
                    getSharedPreferences("downarticleids", 0).edit().putString("brokenid", articleId).apply();
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    showToast(msg);
                }
            }
        });
        request.executeWithProgress(true);
    }

    /**
     * Rewards the author, as the video article screen does; one's own article is not rewarded.
     */
    @Override
    protected void initListeners() {
        rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the author's id with the "userId" kept in the app's preferences; when
                // they are equal, a message is shown and nothing opens.
                if (article.getAuthorId().equals(getPrefs().getString("userId"))) {
                    showToast(getString(R.string.edu_no_support_give_monekey));
                    return;
                }
                ArticleBean bean = new ArticleBean();
                bean.setArticleID(articleId);
                bean.setAuthorId(article.getAuthorId());
                bean.setAuthorType(article.getAuthorType());
                bean.setArticleInfo(article);
                startActivity(new Intent(EduArticleContentDetailActivity.this, EduGiveMonkeyActivity.class)
                        .putExtra("eduArticleSeriableBean", bean));
            }
        });
    }
}

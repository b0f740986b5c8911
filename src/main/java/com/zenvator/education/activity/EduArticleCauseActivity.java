/*
 * Screen explaining why an article was pulled off or not passed. All data comes from Intent
 * extras: an optional screen title, the article object and the reason text. initViews binds the
 * title and two text views, and initData fills those views, so it depends on initViews having run
 * first.
 */
package com.zenvator.education.activity;

import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.model.EduArticle;

/**
 * Why an article was pulled off or not passed: the title given (the pull-off reason by default),
 * the article's title and the reason.
 */
public class EduArticleCauseActivity extends EducationActivity {
    private TextView articleView;
    private TextView causeView;

    @Override
    protected int getLayoutResId() {
        return R.layout.edu_activity_article_cause;
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        // Without a "title" extra, the pull-off reason heading is shown.
        setTitleWithBack(title == null ? "下架原因" : title, true);
        articleView = (TextView) findViewById(R.id.tv_cause_article);
        causeView = (TextView) findViewById(R.id.tv_cause);
    }

    @Override
    protected void initData() {
        articleView.setText(articleTitle());
        // The reason comes from the "articleExpand" extra; if it is missing, TextView receives
        // null and shows nothing.
        causeView.setText(getIntent().getStringExtra("articleExpand"));
    }

    /** The title of the article the extras carry, empty without one. */
    protected String articleTitle() {
        // The cast fails with ClassCastException if "articleInfo" holds another Serializable type.
        // Being protected, this method lets a subclass supply the title another way.
        EduArticle article = (EduArticle) getIntent().getSerializableExtra("articleInfo");
        return article == null ? "" : article.getTitle();
    }

    @Override
    protected void initListeners() {
    }
}

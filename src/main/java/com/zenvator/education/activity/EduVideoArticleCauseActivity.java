/*
 * Shows why a video article was pulled off, taking the title from the "articleInfo" extra.
 */
package com.zenvator.education.activity;

import com.zenvator.education.model.ArticleCommentList;

/**
 * Why a video article was pulled off.
 */
public class EduVideoArticleCauseActivity extends EduArticleCauseActivity {

    @Override
    protected String articleTitle() {
        // A missing extra gives an empty title.
        ArticleCommentList article = (ArticleCommentList) getIntent().getSerializableExtra("articleInfo");
        return article == null ? "" : article.getTitle();
    }
}

/*
 * Swipe-menu RecyclerView adapter for a list of articles, each row showing title, date, read
 * count, picture and a video marker. Read state and counts come from two static collections shared
 * by every instance: a set of read article IDs greys out titles, and a map from article ID to
 * count text supplies the count. Constructing an adapter replaces both with empty collections, so
 * callers fill them, or set them through the static setters, after construction. Row clicks report
 * the adapter position through PositionCallback.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;
import com.zenvator.education.R;
import com.zenvator.education.listener.PositionCallback;
import com.zenvator.education.model.ArticleListData;
import com.zenvator.education.utils.DateUtils;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.image.BitmapUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArticleStatuAdapter extends SwipeMenuAdapter {

    private Context context;
    private PositionCallback listener;
    private List<ArticleListData.ArticleItem> articles;
    /**
     * 记录用户已经阅读过的文章ID
     */
    private static Set<String> readArticleIds;
    /**
     * 存放文章的ID和ReadCount的关系  Map<文章ID,文章ReadCount>
     */
    private static Map<String, String> articleReadCounts;

    /**
     * Called by the swipe library with the view built by onCreateContentView; the holder comes
     * from newViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View view, int viewType) {
        return newViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ArticleStatuViewHolder) holder, position);
    }


    public ArticleStatuAdapter(List<ArticleListData.ArticleItem> articles, Context context) {
        this.articles = articles;
        this.context = context;
        // These assign the static fields, so every existing instance also sees the new empty set
        // and map.
        this.readArticleIds = new HashSet<>();
        this.articleReadCounts = new HashMap<>();
    }

    public static Set<String> getReadArticleIds() {
        return ArticleStatuAdapter.readArticleIds;
    }

    public static void setReadArticleIds(Set<String> readArticleIds) {
        ArticleStatuAdapter.readArticleIds = readArticleIds;
    }

    public static Map<String, String> getArticleReadCounts() {
        return articleReadCounts;
    }

    public static void setArticleReadCounts(Map<String, String> articleReadCounts) {
        ArticleStatuAdapter.articleReadCounts = articleReadCounts;
    }

    /**
     * Does not notify the RecyclerView; callers need to request the refresh.
     */
    public void setArticles(List<ArticleListData.ArticleItem> articles) {
        this.articles = articles;
    }

    /**
     * Only holders created afterwards get this callback, since newViewHolder copies it at
     * creation.
     */
    public void setmOnItemClickListener(PositionCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return articles == null ? 0 : articles.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.edu_fragment_my_article_list_statu_item, parent, false);
    }

    public ArticleStatuViewHolder newViewHolder(View view, int viewType) {
        ArticleStatuViewHolder holder = new ArticleStatuViewHolder(view, context);
        holder.listener = listener;
        return holder;
    }

    public void bindItem(ArticleStatuViewHolder holder, int position) {
        holder.bind(articles.get(position));
    }

    static class ArticleStatuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Context context;
        TextView statuView;
        TextView titleView;
        TextView contentView;
        ImageView picView;
        TextView readCountView;
        TextView timeView;
        ImageView videoIcon;
        PositionCallback listener;

        public ArticleStatuViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            itemView.setOnClickListener(this);
            statuView = (TextView) itemView.findViewById(R.id.tv_statu_article_statu);
            titleView = (TextView) itemView.findViewById(R.id.tv_statu_article_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_statu_article_content);
            picView = (ImageView) itemView.findViewById(R.id.iv_statu_article_img);
            readCountView = (TextView) itemView.findViewById(R.id.tv_statu_read_number);
            timeView = (TextView) itemView.findViewById(R.id.tv_statu_create_time);
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_video_article);
        }

        /**
         * Type 0 hides the video marker and type 1 shows it; other values leave the marker as the
         * recycled row had it. The title is fixed at two lines with a trailing ellipsis, and the
         * content and status views are always hidden.
         */
        public void bind(ArticleListData.ArticleItem articles) {
            int tempInt = Integer.valueOf(articles.getType());
            if (tempInt == 0) { //文章类型为图文文章
                videoIcon.setVisibility(View.GONE);
            } else if (tempInt == 1) { //文章类型为视频文章
                videoIcon.setVisibility(View.VISIBLE);
            }
            titleView.setLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            contentView.setVisibility(View.GONE);
            statuView.setVisibility(View.GONE);
            // Read titles grey, as the column lists show them.
            if (ArticleStatuAdapter.getReadArticleIds().contains(articles.getArticleId())) {
                titleView.setTextColor(Color.GRAY);
            } else {
                titleView.setTextColor(context.getResources().getColor(R.color.eduaboutvideotitle));
            }
            titleView.setText(articles.getTitle());
            Drawable imgDraw = context.getResources().getDrawable(R.drawable.edu_read_number);
            // The icon gets an explicit 13 dp square, since setCompoundDrawables draws at the
            // bounds as set.
            imgDraw.setBounds(0, 0, DensityUtils.dp2px(context, 13.0F), DensityUtils.dp2px(context, 13.0F));
            readCountView.setCompoundDrawables(imgDraw, null, null, null);
            readCountView.setCompoundDrawablePadding(DensityUtils.dp2px(context, 4.0F));
            // Text is the map entry for this article ID; an ID missing from the map gives null.
            readCountView.setText(articleReadCounts.get(articles.getArticleId()));
            timeView.setText(DateUtils.formatDateOnly(articles.getDate()));
            int error_id = R.drawable.edu_default_article_image;
            BitmapUtils.loadImageWithDefault(picView, articles.getTitlePicture(), error_id);
        }


        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition is read at click time, so it reflects moves and removals made
                // since binding.
                listener.onPositionChanged(getAdapterPosition());
            }
        }
    }
}

/*
 * Shows the user's own articles in a swipe-menu RecyclerView and binds each row by its status
 * code. The parsed status doubles as the view type, so a recycled holder is only rebound to
 * articles of the same status, and the branches in bind need not undo each other's settings. All
 * statuses share one row layout, and bind chooses what to show: statuses 0 and 1 show a read count
 * with an icon, while 2 to 4 show the description and a word count. Row taps report the adapter
 * position through the PositionCallback set with setmOnItemClickListener.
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
import com.zenvator.education.model.MyArticleListResponse.ArticleListItem;
import com.zenvator.education.listener.PositionCallback;
import com.zenvator.education.utils.DateUtils;
import com.zenvator.education.utils.DensityUtils;
import com.zenvator.image.BitmapUtils;

import java.util.List;

/**
 * 说明：我的文章列表适配器
 */
public class ArticleStatusAdapter extends SwipeMenuAdapter<ArticleStatusAdapter.ArticleStatusViewHolder> {
    private List<ArticleListItem> articles;
    private Context context;
    private PositionCallback itemClickListener;

    public ArticleStatusAdapter(List<ArticleListItem> articles, Context context) {
        this.articles = articles;
        this.context = context;
    }

    public void setArticles(List<ArticleListItem> articles) {
        this.articles = articles;
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric status, so the status must be
     * a numeric string; "2", for example, gives view type 2.
     */
    @Override
    public int getItemViewType(int itemPosition) {
        return Integer.valueOf(articles.get(itemPosition).getStatus());
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // viewType is ignored, so every status inflates the same layout, unattached so the
        // RecyclerView can add it later.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.edu_fragment_my_article_list_statu_item, parent, false);
    }

    @Override
    public ArticleStatusViewHolder onCompatCreateViewHolder(View itemView, int viewType) {
        // Copies the current listener into the holder. Holders created before
        // setmOnItemClickListener is called keep the earlier value, so set the listener before the
        // list is laid out.
        ArticleStatusViewHolder articleStatusViewHolder = new ArticleStatusViewHolder(itemView, context);
        articleStatusViewHolder.itemClickListener = itemClickListener;
        return articleStatusViewHolder;
    }

    @Override
    public void onBindViewHolder(ArticleStatusViewHolder holder, int position) {
        // The position indexes articles directly, and the holder does all the view work.
        holder.bind(articles.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return articles == null ? 0 : articles.size();
    }

    static class ArticleStatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView statusLabel;
        TextView titleText;
        TextView contentText;
        ImageView coverImage;
        TextView timeText;
        TextView readCountText;
        ImageView videoIcon;
        PositionCallback itemClickListener;
        Context context;

        public ArticleStatusViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            // The whole row is the click target, and onClick below forwards its position.
            itemView.setOnClickListener(this);
            statusLabel = (TextView) itemView.findViewById(R.id.tv_statu_article_statu);
            titleText = (TextView) itemView.findViewById(R.id.tv_statu_article_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_statu_article_content);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_statu_article_img);
            readCountText = (TextView) itemView.findViewById(R.id.tv_statu_read_number);
            timeText = (TextView) itemView.findViewById(R.id.tv_statu_create_time);
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_video_article);
        }

        public void bind(ArticleListItem article) {
            // Both fields arrive as numeric strings and are parsed on each bind. A status outside
            // 0 to 4 matches no branch below, so only the cover image is set.
            int state = Integer.valueOf(article.getStatus());
            int type = Integer.valueOf(article.getType());

            // Status 0, labelled as taken down, shows a two-line title, a red label, the read
            // count with its icon and the creation date.
            if (state == 0) {
                titleText.setLines(2);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                contentText.setVisibility(View.GONE);
                statusLabel.setVisibility(View.VISIBLE);
                statusLabel.setText("已下架");
                statusLabel.setBackground(context.getResources().getDrawable(R.drawable.edu_article_check_state_shape));
                statusLabel.setTextColor(Color.parseColor("#FF0000"));

                String title = article.getTitle();
                titleText.setText(title);

                Drawable drawable = context.getResources().getDrawable(R.drawable.edu_read_number);
                // The icon is drawn 13 dp square, converted to pixels, with a 4 dp gap before the
                // count.
                drawable.setBounds(0, 0, DensityUtils.dp2px(context, 13), DensityUtils.dp2px(context, 13));
                readCountText.setCompoundDrawables(drawable, null, null, null);
                readCountText.setCompoundDrawablePadding(DensityUtils.dp2px(context, 4));
                readCountText.setText(article.getReadCount());

                timeText.setText(DateUtils.formatDateOnly(article.getCreatetime()));

                // Type 0 hides the video badge and type 1 shows it; any other type leaves the
                // badge as it was.
                if (type == 0) {
                    videoIcon.setVisibility(View.GONE);
                } else if (type == 1) {
                    videoIcon.setVisibility(View.VISIBLE);
                }

            } else if (state == 1) {
                titleText.setLines(2);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                contentText.setVisibility(View.GONE);
                statusLabel.setVisibility(View.GONE);

                String title = article.getTitle();
                titleText.setText(title);

                Drawable drawable = context.getResources().getDrawable(R.drawable.edu_read_number);
                drawable.setBounds(0, 0, DensityUtils.dp2px(context, 13), DensityUtils.dp2px(context, 13));
                readCountText.setCompoundDrawables(drawable, null, null, null);
                readCountText.setCompoundDrawablePadding(DensityUtils.dp2px(context, 4));
                readCountText.setText(article.getReadCount());

                timeText.setText(DateUtils.formatDateOnly(article.getEffecttime()));

                if (type == 0) {
                    videoIcon.setVisibility(View.GONE);
                } else if (type == 1) {
                    videoIcon.setVisibility(View.VISIBLE);
                }

            } else if (state == 2) {
                videoIcon.setVisibility(View.GONE);
                titleText.setLines(1);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                contentText.setVisibility(View.VISIBLE);
                String description = article.getDescription();
                // A null description is shown as empty text.
                if (description == null) {
                    contentText.setText("");
                } else {
                    contentText.setText(article.getDescription());
                }
                statusLabel.setVisibility(View.VISIBLE);
                statusLabel.setBackground(context.getResources().getDrawable(R.drawable.edu_article_draft_state_shape));
                statusLabel.setTextColor(Color.parseColor("#3ab4e8"));
                statusLabel.setText("草稿");

                String title = article.getTitle();
                // A null or whitespace-only title shows the untitled placeholder. The null test
                // runs first, so trim is never called on null.
                if (!TextUtils.equals(title, null) && !TextUtils.isEmpty(title.trim())) {
                    titleText.setText(title);
                } else {
                    titleText.setText("无标题");
                }

                readCountText.setText("字数 " + article.getWordsCount());
                // Removes the read-count icon because word counts are shown without one.
                readCountText.setCompoundDrawables(null, null, null, null);
                timeText.setText(DateUtils.formatDateOnly(article.getCreatetime()));

            } else if (state == 3) {

                // Status 3, under review, uses the draft layout but with the red check-style label
                // and the title shown as given, with no placeholder.
                videoIcon.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
                titleText.setLines(1);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                contentText.setVisibility(View.VISIBLE);
                String description = article.getDescription();
                if (description == null) {
                    contentText.setText("");
                } else {
                    contentText.setText(article.getDescription());
                }
                statusLabel.setVisibility(View.VISIBLE);
                statusLabel.setText("审核中");
                statusLabel.setBackground(context.getResources().getDrawable(R.drawable.edu_article_check_state_shape));
                statusLabel.setTextColor(Color.parseColor("#FF0000"));
                titleText.setText(article.getTitle());
                readCountText.setText("字数 " + article.getWordsCount());
                readCountText.setCompoundDrawables(null, null, null, null);
                timeText.setText(DateUtils.formatDateOnly(article.getCreatetime()));
            } else if (state == 4) {
                // Status 4, not passed, matches status 3 except for the label text.
                videoIcon.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
                titleText.setLines(1);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                contentText.setVisibility(View.VISIBLE);
                String description = article.getDescription();
                if (description == null) {
                    contentText.setText("");
                } else {
                    contentText.setText(article.getDescription());
                }
                statusLabel.setVisibility(View.VISIBLE);
                statusLabel.setText("未通过");
                statusLabel.setBackground(context.getResources().getDrawable(R.drawable.edu_article_check_state_shape));
                statusLabel.setTextColor(Color.parseColor("#FF0000"));
                titleText.setText(article.getTitle());
                readCountText.setText(article.getWordsCount());
                readCountText.setText("字数 " + article.getWordsCount());
                readCountText.setCompoundDrawables(null, null, null, null);
                timeText.setText(DateUtils.formatDateOnly(article.getCreatetime()));
            }

            // Runs for every status, including unmatched ones, and falls back to the default
            // article image.
            BitmapUtils.loadImageWithDefault(coverImage, article.getTitlePicture(),
                    R.drawable.edu_default_article_image);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or an adapter change is not yet laid out, so the callback may receive -1.
            if (itemClickListener != null) {
                itemClickListener.onPositionChanged(getAdapterPosition());
            }
        }
    }

    /**
     * Only affects holders created after this call, since each holder copies the listener when it
     * is created.
     */
    public void setmOnItemClickListener(PositionCallback listener) {
        itemClickListener = listener;
    }
}

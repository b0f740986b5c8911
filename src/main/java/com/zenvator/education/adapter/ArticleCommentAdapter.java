/*
 * Shows a list of article comments, each row with avatar, user name, pride count, content and time
 * text, plus a header section shown only above the first row. Rows are recycled through a view
 * holder stored in the view tag. Callers fill the map returned by getCommentPrideMap, keyed by
 * comment ID; for those comments the row shows the selected icon and the map's text instead of the
 * comment's own count. Tapping the count view hands the comment to the click callback.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.model.EduArticle;
import com.zenvator.education.utils.DateUtils;
import com.zenvator.image.BitmapUtils;
import com.zenvator.widget.ItemClickCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description: 对文章评论列表显示的Adapter</p>
 */

public class ArticleCommentAdapter extends ArrayAdapter<EduArticle.ArticleComment> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Comment ID to the text shown in place of the comment's own count; the presence of a key also
     * selects the highlighted icon.
     */
    private Map<String, String> commentPrideMap;
    private ItemClickCallback<EduArticle.ArticleComment> listener;

    /**
     * The same layout is passed to the superclass and inflated in getView.
     */
    public ArticleCommentAdapter(Context context, ItemClickCallback<EduArticle.ArticleComment> listener) {
        super(context, R.layout.edu_activity_article_content_detail_list_item_comment);
        inflater = LayoutInflater.from(context);
        this.context = context;
        commentPrideMap = new HashMap<String, String>();
        this.listener = listener;
    }

    public Map<String, String> getCommentPrideMap() {
        return commentPrideMap;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        ArticleCommentViewHolder holder;
        // A new row inflates the layout and caches its child views in a holder kept as the view
        // tag; a recycled row just reads the holder back.
        if (convertView == null) {
            holder = new ArticleCommentViewHolder();
            view = inflater.inflate(R.layout.edu_activity_article_content_detail_list_item_comment, viewGroup, false);
            holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_comment_title);
            holder.avatar = (ImageView) view.findViewById(R.id.clv_img);
            holder.nameView = (TextView) view.findViewById(R.id.tv_article_comment_name);
            holder.prideView = (TextView) view.findViewById(R.id.tv_article_comment_pride);
            holder.contentView = (TextView) view.findViewById(R.id.tv_article_comment_content);
            holder.timeView = (TextView) view.findViewById(R.id.tv_article_comment_time);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ArticleCommentViewHolder) view.getTag();
        }
        // Visibility is set in both branches because a recycled row may come from position 0 and
        // still show the header.
        if (i == 0) {
            holder.titleLayout.setVisibility(View.VISIBLE);
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }
        EduArticle.ArticleComment article = getItem(i);
        bindView(holder, article);
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void bindView(ArticleCommentViewHolder holder, final EduArticle.ArticleComment article) {

        // Fallback avatar drawable chosen by user type: "1" picks the doctor image, and any other
        // value, including null, picks the patient one.
        int error_id;
        if (TextUtils.equals(article.getUserType(), "1")) {
            error_id = R.drawable.edu_default_article_doctor_user_image;
        } else {
            error_id = R.drawable.edu_default_article_patient_user_image;
        }
        BitmapUtils.loadImageWithDefault(holder.avatar, article.getAvatar(), error_id);
        holder.nameView.setText(article.getUserName());
        if (commentPrideMap.containsKey(article.getCommentId())) {
            Drawable imgDraw = context.getResources().getDrawable(R.drawable.edu_pride_icon_selected);
            // setCompoundDrawables draws at the drawable's bounds, so the bounds are set to the
            // intrinsic size first or the icon would not show.
            imgDraw.setBounds(0, 0, imgDraw.getIntrinsicWidth(), imgDraw.getIntrinsicHeight());
            holder.prideView.setCompoundDrawables(imgDraw, null, null, null);
            holder.prideView.setText(commentPrideMap.get(article.getCommentId()));
        } else {
            Drawable imgNomal = context.getResources().getDrawable(R.drawable.edu_pride_icon_nomal);
            imgNomal.setBounds(0, 0, imgNomal.getIntrinsicWidth(), imgNomal.getIntrinsicHeight());
            holder.prideView.setCompoundDrawables(imgNomal, null, null, null);
            holder.prideView.setText(article.getPrideCount());
        }
        holder.contentView.setText(article.getContent());
        holder.timeView.setText(DateUtils.friendlyTimeFromString(article.getCreatetime()));
        // A fresh listener is set on every bind, so a recycled row always reports the comment it
        // currently shows.
        holder.prideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, article);
                }
            }
        });
    }

    /**
     * Cached child views of one row, read back from the view tag.
     */
    class ArticleCommentViewHolder {
        LinearLayout titleLayout;
        ImageView avatar;
        TextView nameView;
        TextView prideView;
        TextView contentView;
        TextView timeView;
    }
}

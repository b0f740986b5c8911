/*
 * Renders an article's comments as list rows, reusing each row's views through a holder kept in
 * the row's tag. Rows come from the comments list, which setComments can swap; the caller must
 * then call notifyDataSetChanged for the list to redraw. Like state comes from the static
 * likedCounts map: a comment whose id is a key shows the selected thumb icon and the map's count
 * instead of the comment's own count. Tapping the count text hands the tapped view and that row's
 * comment to the click callback given to the constructor.
 */
package com.zenvator.education.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.activity.EducationActivity;
import com.zenvator.education.model.ArticleCommentList.ArticleComment;
import com.zenvator.education.utils.DateUtils;
import com.zenvator.image.BitmapUtils;
import com.zenvator.widget.ItemClickCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章评论适配器
 */
public class ArticleCommentAdapter2 extends BaseAdapter {

    List<ArticleComment> comments;
    private EducationActivity activity;
    private boolean expanded = false;
    /**
     * Static, so one map serves every instance, and each constructor call replaces it with an
     * empty map. Keys are comment ids; values are the like-count text shown for comments marked as
     * liked.
     */
    private static Map<String, String> likedCounts;
    private static Map<String, String> commentCache;
    private ItemClickCallback<ArticleComment> itemClickListener;

    /**
     * Returns the current shared map, so outside code can add or remove liked entries that the
     * next getView picks up.
     */
    public static Map<String, String> getLikedCounts() {
        return likedCounts;
    }


    public ArticleCommentAdapter2(EducationActivity activity, List<ArticleComment> comments, ItemClickCallback<ArticleComment> itemClickListener) {
        super();

        this.activity = activity;
        this.comments = comments;
        this.likedCounts = new HashMap<>();
        this.commentCache = new HashMap<>();

        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the list reference only; call notifyDataSetChanged afterwards so getCount and
     * getView see the new list.
     */
    public void setComments(List<ArticleComment> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return comments == null ? 0 : comments.size();
    }


    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int paramInt) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder mViewHolder;

        if (convertView == null) {
            mViewHolder = new CommentViewHolder();
            // Inflating with a null parent means the root layout parameters declared in the XML
            // are not applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.edu_videocontent_commend,null);

            //没有评论时
            mViewHolder.noCommentIcon = (ImageView) convertView.findViewById(R.id.iv_nocomment);
            //有评论时
            mViewHolder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_videocomment);
            mViewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment_title);
            mViewHolder.avatar = (ImageView) convertView.findViewById(R.id.clv_img);
            mViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_article_comment_name);
            mViewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_article_comment_content);
            mViewHolder.prideText = (TextView) convertView.findViewById(R.id.tv_article_comment_pride);
            mViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_article_comment_time);

            convertView.setTag(mViewHolder);
        }else {
            mViewHolder = (CommentViewHolder) convertView.getTag();
        }

        // When the list is empty, the comment block stays visible and the title row is hidden.
        if (comments.size() == 0){
            mViewHolder.commentLayout.setVisibility(View.VISIBLE);
            mViewHolder.titleLayout.setVisibility(View.GONE);
        }else {
            mViewHolder.noCommentIcon.setVisibility(View.GONE);
            mViewHolder.commentLayout.setVisibility(View.VISIBLE);

            final ArticleComment comment = comments.get(position);

            // Only the first row shows the section title. The other rows must set it back to GONE
            // because a recycled view may come from row 0.
            if (position==0) {
                mViewHolder.titleLayout.setVisibility(View.VISIBLE);
            }else {
                mViewHolder.titleLayout.setVisibility(View.GONE);
            }

            // User type "0" loads the avatar with the patient placeholder and "1" with the doctor
            // placeholder. Any other value leaves the ImageView untouched, so a recycled row keeps
            // the previous comment's avatar.
            if (comment.getUserType().equals("0")){
                BitmapUtils.loadImageWithDefault(mViewHolder.avatar, comment.getAvatar(),
                        com.zenvator.education.R.drawable.yb_default_patient);
            }else if (comment.getUserType().equals("1")){
                BitmapUtils.loadImageWithDefault(mViewHolder.avatar, comment.getAvatar(),
                        com.zenvator.education.R.drawable.yb_default_doctor);
            }
            mViewHolder.timeText.setText(DateUtils.friendlyTimeFromString(comment.getCreatetime()));
            mViewHolder.nameText.setText(comment.getUserName());
            mViewHolder.contentText.setText(comment.getContent());
            // The count set here is overwritten by one of the two branches below.
            mViewHolder.prideText.setText(comment.getPrideCount());
            if (likedCounts.containsKey(comment.getCommentId())) {
                // A liked comment gets the selected icon plus the count stored in likedCounts
                // under this comment's id.
                Drawable prideDrawable = activity.getResources().getDrawable(R.drawable.edu_pride_icon_selected);
                // setCompoundDrawables draws nothing without bounds, so the drawable is first
                // sized to its intrinsic width and height.
                prideDrawable.setBounds(0, 0, prideDrawable.getIntrinsicWidth(), prideDrawable.getIntrinsicHeight());
                mViewHolder.prideText.setCompoundDrawables(prideDrawable, null, null, null);
                mViewHolder.prideText.setText(likedCounts.get(comment.getCommentId()));
            } else {
                Drawable prideDrawable = activity.getResources().getDrawable(R.drawable.edu_pride_icon_normal);
                prideDrawable.setBounds(0, 0, prideDrawable.getIntrinsicWidth(), prideDrawable.getIntrinsicHeight());
                mViewHolder.prideText.setCompoundDrawables(prideDrawable, null, null, null);
                mViewHolder.prideText.setText(comment.getPrideCount());
            }
            // A new listener is set on every bind so the callback always receives the comment
            // currently shown in this recycled row.
            mViewHolder.prideText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, comment);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class CommentViewHolder {
        RelativeLayout commentLayout;
        ImageView  noCommentIcon;
        LinearLayout titleLayout;
        ImageView avatar;
        TextView nameText;
        TextView contentText;
        TextView timeText;
        TextView prideText;

    }
}

/*
 * Lists articles from the ArrayAdapter's own items and greys the title of each article found in a
 * local read-history table. For every row, getView first calls loadReadRecords, which reads column
 * 0 of each row in the "article" table into readRecords. It then calls collectReadIds, which
 * copies those values into readIds; the order matters because collectReadIds only reads what
 * loadReadRecords left behind. A row counts as read when readIds holds the article id followed
 * directly by the user id given at construction.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.model.ArticleListResponse.ArticleItem;
import com.zenvator.education.c.ReadArticleDbHelper;
import com.zenvator.education.c.ReadRecord;
import com.zenvator.education.utils.DateUtils;
import com.zenvator.image.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：文章列表的适配器
 */

public class ArticleListAdapter2 extends ArrayAdapter<ArticleItem> {
    private LayoutInflater inflater;
    private Context context;
    private int userId;
    private List<Integer> itemIds = new ArrayList<>();

    public ArticleListAdapter2(Context context, int userId ) {
        super(context, R.layout.edu_item_listfragment);
        this.context = context;
        this.userId = userId;
        this.inflater = LayoutInflater.from(context);

        // Created here so the first getView can already open the read-history database.
        dbHelper = new ReadArticleDbHelper(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleListViewHolder holder;

        if (convertView == null) {
            holder = new ArticleListViewHolder();
            // Inflating into the parent with attachToRoot false applies the XML layout parameters
            // without adding the view twice.
            convertView = inflater.inflate(com.zenvator.education.R.layout.edu_item_listfragment, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_article_title);  //文章标题
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_article_img);  //文章图片
            holder.readCountText = (TextView) convertView.findViewById(R.id.tv_read_number);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_create_time); //创建时间
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_videoarticle); //视频文章标示
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_article);
            convertView.setTag(holder);
        } else {
            holder = (ArticleListViewHolder) convertView.getTag();
        }

        // Every getView reloads the whole table into readRecords and readIds, cleared first.
        loadReadRecords(); //文章阅读标示
        collectReadIds();

        final ArticleItem article = getItem(position);
        holder.titleText.setText(article.getTitle());
        holder.readCountText.setText(String.valueOf(article.getReadCount()));
        holder.timeText.setText(DateUtils.formatDateOnly(article.getEffecttime()));
        BitmapUtils.loadImageWithDefault(holder.coverImage, article.getTitlePicture(),
                R.drawable.edu_default_article_image);

        // Type 1 marks a video article and shows the video badge. Every other type hides it, which
        // also clears a badge left on a recycled view.
        if (article.getType() == 1) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }

        // The key is both values as decimal strings joined together: article 12 read by user 5 is
        // looked up as "125".
        if (readIds.contains(String.valueOf(getItem(position).getArticleId()) + String.valueOf(userId))) {
            holder.titleText.setTextColor(Color.GRAY);
        } else {
            // Unread titles get the eduaboutvideotitle color. Resetting it matters because a
            // recycled view may still carry the grey of a read article.
            holder.titleText.setTextColor(getContext().getResources().getColor(R.color.eduaboutvideotitle));
        }
        return convertView;
    }

    static class ArticleListViewHolder {
        TextView titleText; //文章标题
        ImageView coverImage;
        TextView readCountText;
        TextView timeText;
        ImageView videoIcon;
        RelativeLayout itemLayout;
    }

    /**
     * 以下为文章阅读标示
     */
    private ReadArticleDbHelper dbHelper;
    private ArrayList<ReadRecord> readRecords = new ArrayList<>();
    List<String> readIds = new ArrayList<>(); //阅读文章的ID

    /**
     * 加载已阅读的文章记录
     */
    public ArrayList<ReadRecord> loadReadRecords() {
        // The database is opened and closed on every call, so each getView pays for a full open
        // and table scan.
        SQLiteDatabase readdatabase = this.dbHelper.getWritableDatabase();
        Cursor cursor = readdatabase.rawQuery("select * from article", null);
        // The list is cleared before the early return, so an emptied table also empties the list.
        readRecords.clear();

        // An empty table returns null and leaves readRecords empty. getView ignores the return
        // value.
        if (cursor.getCount() == 0) {
            cursor.close();
            readdatabase.close();
            return null;
        }
        // The cursor starts before the first row, so the first moveToNext lands on row 0 and each
        // pass advances one row.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            ReadRecord readRecord = new ReadRecord();

            // Only the first column is kept; getView compares it as a string against the
            // article-and-user key.
            readRecord.setReadId(cursor.getString(0));
            readRecords.add(readRecord);
        }
        cursor.close();
        readdatabase.close();

        return readRecords;
    }


    /**
     * 收集已阅读的文章id
     */
    public void collectReadIds() {
        // With no records, readIds is left empty.
        readIds.clear();
        if (readRecords.size() == 0) {
            return;
        }
        // Ids are copied in cursor order; duplicate rows stay duplicated, which does not change
        // the contains check.
        for (int i = 0; i < readRecords.size(); i++) {
            readIds.add(readRecords.get(i).getReadId());
        }
    }
}

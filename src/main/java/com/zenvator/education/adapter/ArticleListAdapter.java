/*
 * Lists articles with title, picture, read count and date, using a view holder kept in each row's
 * tag. Every getView call re-reads the article table through ReadArticleDbHelper into records and
 * copies their IDs into readIds before binding. When an article has a title picture it is loaded
 * with a default drawable, and a video marker is shown for type 1.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.education.R;
import com.zenvator.education.c.ReadArticleDbHelper;
import com.zenvator.education.c.ReadRecord;
import com.zenvator.education.model.ArticleListResponse;
import com.zenvator.education.utils.DateUtils;
import com.zenvator.education.utils.SharedPrefsListUtils;
import com.zenvator.image.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends ArrayAdapter<ArticleListResponse.ArticleItem> {

    SharedPrefsListUtils selection = new SharedPrefsListUtils();
    private int selectedPosition = -1;
    List<Integer> positions = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Filled by loadRecords, one entry per row of the article table.
     */
    private ArrayList<ReadRecord> records = new ArrayList<ReadRecord>();
    /**
     * IDs copied from records by collectReadIds; rebuilt on each getView.
     */
    List<String> readIds = new ArrayList<String>();
    private ReadArticleDbHelper dbHelper;


    public ArticleListAdapter(Context c) {
        super(c, R.layout.edu_item_listfragment);
        context = c;
        inflater = LayoutInflater.from(c);
        dbHelper = new ReadArticleDbHelper(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        ArticleListViewHolder holder;
        // New rows are inflated, their children cached in the holder tag, and scaled by
        // AutoLayoutHelper once; recycled rows skip all of this.
        if (convertView == null) {
            holder = new ArticleListViewHolder();
            view = inflater.inflate(R.layout.edu_item_listfragment, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_article_title);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_article_img);
            holder.readCountView = (TextView) view.findViewById(R.id.tv_read_number);
            holder.timeView = (TextView) view.findViewById(R.id.tv_create_time);
            holder.videoIcon = (ImageView) view.findViewById(R.id.iv_videoarticle);
            view.setTag(holder);
            AutoLayoutHelper.autoSize(view);
        } else {
            view = convertView;
            holder = (ArticleListViewHolder) view.getTag();
        }
        // Must run before collectReadIds, which only copies what loadRecords left in records.
        loadRecords();
        collectReadIds();

        ArticleListResponse.ArticleItem article = getItem(i);

        holder.titleView.setText(article.getTitle());
        holder.readCountView.setText(String.valueOf(article.getReadCount()));
        holder.timeView.setText(DateUtils.formatDateOnly(article.getEffecttime()));

        // Picture and video marker are updated only when a title picture exists; error_id is the
        // default drawable passed to the loader.
        if (article.getTitlePicture() != null) {
            int error_id = R.drawable.edu_default_article_image;
            BitmapUtils.loadImageWithDefault(holder.imageView, article.getTitlePicture(), error_id);
            if (article.getType() == 1) {
                //判断该文章如果是视频文章 就在出现文章缩略图的时候，给该文章加上“播放”标志；
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
        }

        if (article.getTitlePicture() != null) {
            int error_id = R.drawable.edu_default_article_image;
            BitmapUtils.loadImageWithDefault(
                    holder.imageView, article.getTitlePicture(), error_id);
            if (article.getType() == 1) {
                //判断该文章如果是视频文章 就在出现文章缩略图的时候，给该文章加上“播放”标志；
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Runs the query on each call and closes the cursor and database before returning. An empty
     * table clears records and returns null rather than an empty list; otherwise it returns the
     * same records list the adapter keeps.
     */
    public ArrayList<ReadRecord> loadRecords() {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from article", null);
        records.clear();
        if (cursor.getCount() == 0) {
            cursor.close();
            sqLiteDatabase.close();
            return null;
        } else {
            // The cursor starts before the first row, so moveToNext comes before each read; column
            // 0 of each row becomes a read ID.
            for (int j = 0; j < cursor.getCount(); j++) {
                //加上这句命令，指针就能够下移
                cursor.moveToNext();
                ReadRecord readRecord = new ReadRecord();
                readRecord.setReadId(cursor.getString(0));
                records.add(readRecord);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return records;
    }

    /**
     * Empty records leave readIds empty.
     */
    public void collectReadIds() {
        readIds.clear();
        if (records.size() == 0) {
            return;
        }
        for (int i = 0; i < records.size(); i++) {
            readIds.add(records.get(i).getReadId());
        }
    }

    static class ArticleListViewHolder {
        TextView titleView;
        ImageView imageView;
        TextView readCountView;
        TextView timeView;
        ImageView videoIcon;
    }
}

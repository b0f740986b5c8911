/*
 * Pages banner articles in a ViewPager. Each page shows the big picture, the title, and a play
 * icon for video items, and a tap opens the matching activity. Pages removed by destroyItem are
 * queued and reused by instantiateItem before any new view is inflated.
 */
package com.zenvator.education.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.activity.EduArticleContentDetailActivity;
import com.zenvator.education.activity.EduVideoArticleActivity;
import com.zenvator.education.model.ArticleListResponse;
import com.zenvator.imageloader.ImageLoaderHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Title: 首页banner图
 */
public class BannerPagerAdapter extends PagerAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<ArticleListResponse.ArticleItem> banners;
    /**
     * Counter for ids given to newly inflated pages. It increments once per inflation.
     */
    private int nextViewId = Integer.MAX_VALUE;
    /**
     * Views handed back by destroyItem, waiting to be rebound to another position.
     */
    private Queue<View> recycledViews = new LinkedList<View>();

    public BannerPagerAdapter(Context context, List<ArticleListResponse.ArticleItem> banners) {
        super();
        this.context = context;
        this.banners = banners;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = recycledViews.poll();
        if( view==null) {
            // Inflated without a parent because container.addView attaches it below.
            view = inflater.inflate(R.layout.edu_item_banner, null);
            view.setId(nextViewId ++);
        }
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_item_bnner);
        ImageLoaderHelper.loadImageWithDefault(imageView, banners.get(position).getBigPicture(), R.drawable.edu_default_article_image);
        TextView tvTitle = (TextView)view.findViewById(R.id.tv_item_bnner);
        tvTitle.setText(banners.get(position).getTitle());
        //判断是视频类型，显示播放图标
        ImageView ivVideo = (ImageView)view.findViewById(R.id.iv_item_video);
        // Type 1 marks a video. Both branches set visibility because a reused page may still show
        // the icon from another item.
        if(banners.get(position).getType()==1){
            ivVideo.setVisibility(View.VISIBLE);
        }else{
            ivVideo.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //类型为视频，进入视频播放页，否则进入详情页
                if(banners.get(position).getType()==1){
                    Intent intent = new Intent(context, EduVideoArticleActivity.class);
                    intent.putExtra("articleId",String.valueOf(banners.get(position).getArticleId()));
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, EduArticleContentDetailActivity.class);
                    intent.putExtra("articleId",String.valueOf(banners.get(position).getArticleId()));
                    context.startActivity(intent);
                }

            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view itself. It is queued for reuse and then detached from the
        // pager.
        View view = (View) object;
        recycledViews.add(view);
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // A page matches its object only when they are the same view instance, because
        // instantiateItem returns the view as the key.
        return arg0 == arg1;
    }
}

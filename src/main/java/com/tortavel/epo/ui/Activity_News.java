/*
 * Shows a news screen: the activity hosts one fragment whose pull-to-refresh list and five-slot
 * image carousel are fed by the same paged news request. Each request sends a cursor (the id of
 * the last item loaded) and a page size of 5, and a response with code "00" has its "news" entry
 * converted into NewsItemData objects through a Gson round trip. The first load fills both the
 * list and the carousel's source items, refresh replaces the list starting from cursor "0", and
 * load-more appends to it. When the carousel reports a new position through change, the title
 * overlay is updated through a Handler and the matching indicator dot is highlighted. Auto-scroll
 * runs only between onResume and onPause.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.NewsListAdapter;
import com.tortavel.epo.adapter.NewsListAdapter.NewsItemData;
import com.tortavel.epo.model.GalleryData;
import com.tortavel.epo.task.BaseAsyncTask.AsyncTaskManagerListener;
import com.tortavel.epo.task.BaseAsyncTask.ResponseData;
import com.tortavel.epo.task.GetNewsDataTask;
import com.tortavel.epo.until.AsyncBitmapLoader;
import com.tortavel.epo.widget.ImageSwitcherWithGallery;
import com.tortavel.epo.widget.ImageSwitcherWithGallery.FlingListener;
import com.tortavel.epo.widget.XListView;
import com.tortavel.epo.widget.XListView.IXListViewListener;

import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Hosts Fragment_News as its whole content, passing false to setContentFragment, and takes its
 * title from the menu5 string resource.
 */
public class Activity_News extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(new Fragment_News(), false);
        setTitle(getResources().getString(R.string.menu5));
    }

    /**
     * Uses the runtime class, so a subclass would report its own fully qualified name rather than
     * this one.
     */
    @Override
    public String getCurrentClassName() {
        return this.getClass().getName();
    }

    /**
     * Registers itself as the list's refresh and load-more listener and as the carousel's fling
     * listener, so those widgets drive onRefresh, onLoadMore and change. listData grows with
     * paging, while topData holds only the items from the first load or the latest refresh.
     */
    public static class Fragment_News extends BaseFragment implements IXListViewListener, FlingListener {

        // 新闻类表
        private XListView listView;
        /**
         * Every load changes this list in place with clear or addAll and then calls
         * notifyDataSetChanged on the adapter that was built with it.
         */
        ArrayList<NewsItemData> listData;

        // 新闻类表适配器
        NewsListAdapter adapter;

        // 最后一条已加载新闻的id
        String currentIndex;

        // 新闻标题
        TextView newsTitle;
        // 新闻图片轮播
        private ImageSwitcherWithGallery newsImageSwitcher;
        // 轮播图片数据的集合
        private ArrayList<GalleryData> galleryData;
        // 轮播位置指示图标
        private ImageView[] imageViews;
        // 循环滑动图标显示
        private LinearLayout newsViewGroup;
        // 轮播用的新闻内容
        ArrayList<NewsItemData> topData;


        int index = 1;

        /**
         * Page size sent with every news request, and also the cap on how many items feed the
         * carousel.
         */
        private static int LENGTH = 5;
        private static int MAX_RIGHT_LENGTH = 50;
        private static int MAX_LEFT_LENGTH = -20;
        private float m_xdown = 0;
        private float m_xup = 0;

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflating with a null parent drops the root's XML layout params, which is why
            // match-parent params are set by hand on the next line.
            View view = inflater.inflate(R.layout.fragment_news, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            newsTitle = (TextView) view.findViewById(R.id.news_title);
            // Alpha runs from 0 to 255, so 100 leaves the title background about 39% opaque over
            // the carousel.
            newsTitle.getBackground().setAlpha(100);

            listView = (XListView) view.findViewById(R.id.news_listview);
            listData = new ArrayList<NewsItemData>();
            topData = new ArrayList<NewsItemData>();
            adapter = new NewsListAdapter(mContext, listData);
            // Enables the pull-up footer so that XListView calls onLoadMore.
            listView.setPullLoadEnable(true);
            listView.setAdapter(adapter);
            listView.setXListViewListener(this);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Bundle bundle = new Bundle();
                    // 列表第一行是下拉刷新头
                    bundle.putSerializable("serializable", (Serializable) listData.get(position - 1));
                    getBaseActivity().startActivity(Activity_NewsDetail.class, bundle);
                }
            });

            newsImageSwitcher = (ImageSwitcherWithGallery) view.findViewById(R.id.news_image_switcher);
            galleryData = new ArrayList<GalleryData>();
            // Five placeholder slots with the default image and empty text keep the carousel
            // filled until GetDrawableTask swaps in real entries; their count also fixes how many
            // indicator dots are built.
            galleryData.add(new GalleryData(R.drawable.default_big, ""));
            galleryData.add(new GalleryData(R.drawable.default_big, ""));
            galleryData.add(new GalleryData(R.drawable.default_big, ""));
            galleryData.add(new GalleryData(R.drawable.default_big, ""));
            galleryData.add(new GalleryData(R.drawable.default_big, ""));
            newsImageSwitcher.setImageData(galleryData);
            newsImageSwitcher.setFlingListener(this);
            // Clicks stay off while only placeholders are shown and are turned back on in
            // GetDrawableTask.onPostExecute.
            newsImageSwitcher.setClickable(false);

            // 存放图标
            newsViewGroup = (LinearLayout) view.findViewById(R.id.news_viewgroup);
            // One dot per placeholder slot, so five dots are created here and never rebuilt
            // afterwards.
            imageViews = new ImageView[galleryData.size()];


            for (int i = 0; i < galleryData.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                // Sizes are in pixels: each dot is 20 by 20 with 20 pixels of padding on either
                // side to space the row.
                imageView.setLayoutParams(new LayoutParams(20, 20));
                imageView.setPadding(20, 0, 20, 0);
                imageViews[i] = imageView;
                // The carousel starts at slot 0, so the first dot starts as the current one.
                if (i == 0) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.mainmenu_cycle_cur);
                } else {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.mainmenu_cycle_other);
                }

                newsViewGroup.addView(imageViews[i]);
            }

            newsViewGroup.getBackground().setAlpha(100);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Initial load, which shows a progress message; currentIndex is still null on first
            // creation, and LENGTH is sent as the string "5".
            new GetNewsDataTask(mContext, "正在加载最新资讯...",
                    new AsyncTaskManagerListener() {

                        @Override
                        public void onLoadFinished(Context context,
                                                   ResponseData result) {
                            if (result != null && result.objectData != null) {
                                // Only code "00" counts as success; any other code shows the
                                // server's message as a toast.
                                if (result.objectData.getCode().equals("00")) {
                                    Gson gson = new Gson();
                                    // The "news" value is serialized back to JSON and parsed again
                                    // with a TypeToken, so the untyped response data becomes a
                                    // typed list.
                                    String json = gson.toJson(result.objectData
                                            .getData().get("news"));
                                    ArrayList<NewsItemData> temp = gson.fromJson(
                                            json,
                                            new TypeToken<ArrayList<NewsItemData>>() {
                                            }.getType());

                                    // A null or empty page leaves the list empty and the carousel
                                    // on its placeholders.
                                    if (temp != null && temp.size() > 0) {
                                        topData.addAll(temp);
                                        listData.addAll(temp);
                                        // The last item's id becomes the cursor: after a page of
                                        // 5, onLoadMore asks for items following the fifth item's
                                        // id.
                                        currentIndex = temp.get(temp.size() - 1).id;

                                        // The carousel slots take the image URLs of at most the
                                        // first five returned items, matching the LENGTH of 5
                                        // requested from the server.
                                        String[] urls = new String[Math.min(temp.size(), LENGTH)];
                                        // With 3 items returned, urls has length 3 and the
                                        // carousel is rebuilt with 3 entries.
                                        for (int i = 0; i < urls.length; i++) {
                                            urls[i] = temp.get(i).imageUrl;
                                        }
                                        new GetDrawableTask()
                                                .execute(urls);
                                        adapter.notifyDataSetChanged();
                                    }

                                } else {
                                    Toast.makeText(mContext,
                                            result.objectData.getMsg(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, R.string.unknow_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onLoadCanceled(Context context) {
                            // Cancelling the first load leaves the screen entirely.
                            goBack();
                        }
                    }).execute(currentIndex, LENGTH + "");
        }
        /**
         * Its background step does no work, so the task only puts the carousel rebuild in
         * onPostExecute, which runs on the UI thread.
         */
        public class GetDrawableTask extends
                AsyncTask<String, Void, String[]> {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String[] doInBackground(String... params) {
                // The URLs pass through unchanged.
                return params;
            }

            @Override
            protected void onCancelled() {
            }

            @Override
            protected void onPostExecute(String[] result) {
                // Slot i pairs result[i] with topData.get(i); topData starts with the same items
                // the URLs came from, so each image stays matched with its news item.
                galleryData.clear();
                for (int i = 0; i < result.length; i++) {
                    galleryData.add(new GalleryData(result[i], topData.get(i)));
                }
                newsImageSwitcher.setImageData(galleryData);
                newsImageSwitcher.setClickable(true);
            }
        }

        @Override
        public void onRefresh() {
            // Refresh always restarts paging from cursor "0" and sends no progress message, since
            // the list header shows its own indicator.
            currentIndex = "0";
            new GetNewsDataTask(mContext, new AsyncTaskManagerListener() {

                @Override
                public void onLoadFinished(Context context, ResponseData result) {
                    if (result != null && result.objectData != null) {
                        if (result.objectData.getCode().equals("00")) {
                            Gson gson = new Gson();
                            String json = gson.toJson(result.objectData
                                    .getData().get("news"));
                            ArrayList<NewsItemData> temp = gson.fromJson(json,
                                    new TypeToken<ArrayList<NewsItemData>>() {
                                    }.getType());

                            // A null list is treated as empty, so a successful refresh with no
                            // items clears the list.
                            if (temp == null) {
                                temp = new ArrayList<NewsItemData>();
                            }
                            listData.clear();
                            listData.addAll(temp);
                            // topData is replaced too, but no GetDrawableTask runs here, so the
                            // carousel keeps the entries from the first load.
                            topData.clear();
                            topData.addAll(temp);
                            if (temp.size() > 0) {
                                currentIndex = temp.get(temp.size() - 1).id;
                            }

                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext,
                                    result.objectData.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, R.string.unknow_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Runs after the success branch and both error branches, so the pull header
                    // always stops once a response arrives.
                    onLoad();

                }

                @Override
                public void onLoadCanceled(Context context) {

                }
            }).execute(currentIndex, LENGTH + "");
        }

        @Override
        public void onLoadMore() {
            // Continues from the cursor set by the last non-empty page.
            new GetNewsDataTask(mContext, new AsyncTaskManagerListener() {

                @Override
                public void onLoadFinished(Context context, ResponseData result) {
                    if (result != null && result.objectData != null) {
                        if (result.objectData.getCode().equals("00")) {
                            Gson gson = new Gson();
                            String json = gson.toJson(result.objectData
                                    .getData().get("news"));
                            ArrayList<NewsItemData> temp = gson.fromJson(json,
                                    new TypeToken<ArrayList<NewsItemData>>() {
                                    }.getType());
                            if (temp == null) {
                                temp = new ArrayList<NewsItemData>();
                            }
                            // The cursor advances only on a non-empty page, so an empty page
                            // leaves it in place for the next attempt.
                            if (temp.size() > 0) {
                                currentIndex = temp.get(temp.size() - 1).id;
                            }
                            // Appends without dropping items already shown and leaves topData and
                            // the carousel untouched.
                            listData.addAll(temp);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext,
                                    result.objectData.getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, R.string.unknow_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    onLoad();

                }

                @Override
                public void onLoadCanceled(Context context) {

                }
            }).execute(currentIndex, LENGTH + "");
        }

        /**
         * Stops both the header and the footer indicators, whichever one started the request, then
         * stamps the header with the current local time.
         */
        final void onLoad() {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss").format(new Date()));

        }

        @Override
        public void onPause() {
            // Auto-scroll stops before the fragment pauses and starts again in onResume, so it
            // runs only while the fragment is visible.
            newsImageSwitcher.stopAutoScroll();
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            newsImageSwitcher.startAutoScroll();
        }

        /**
         * Decodes whatever stream AsyncBitmapLoader.getStreamFromURL returns for uri and wraps the
         * bitmap with this fragment's resources.
         */
        private Drawable getBitmapFromUri(String uri) {
            InputStream in = AsyncBitmapLoader.getStreamFromURL(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            return drawable;
        }


        /**
         * A no-argument Handler binds to the Looper of the thread that builds the fragment, so
         * title updates are applied there; message what 0 carries the new title under the key
         * "title".
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        newsTitle.setText(msg.getData().getString("title"));
                        break;
                }
            }
        };

        /**
         * The position must be below listData.size() and is used both to read the title and to
         * pick the dot. For position 2, dot 2 becomes current, dots 0, 1, 3 and 4 are reset, and
         * listData.get(2).title is shown.
         */
        @Override
        public void change(int position) {
            if (listData != null && position < listData.size()) {
                for (int i = 0; i < imageViews.length; i++) {
                    // The message is built and sent inside the dot loop, so the same title is
                    // posted once per dot.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.getData().putString("title", listData.get(position).title
                    );
                    mHandler.sendMessage(msg);

                    // The current dot is set again on each pass, and the reset below skips it, so
                    // it stays highlighted.
                    imageViews[position]
                            .setBackgroundResource(R.drawable.mainmenu_cycle_cur);
                    if (position != i) {
                        imageViews[i]
                                .setBackgroundResource(R.drawable.mainmenu_cycle_other);
                    }
                }
            }
        }

    }

}

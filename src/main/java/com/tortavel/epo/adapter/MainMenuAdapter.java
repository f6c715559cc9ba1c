/*
 * Drives the main menu GridView: each MainMenuData cell shows an icon, a text and, in delete mode
 * for deletable items, a delete icon whose tap sends the cell's position to
 * Activity_MainMenu.outMainMenuHandler. Cell height is computed once in the constructor from the
 * screen size and fixed bar heights. After setGridList supplies the grid, startbarUpdate begins a
 * 5-second loop that rotates the first visible cell; RotateAnimation calls back into
 * interpolatedTime, which swaps front and reverse faces halfway through, using the viewHolder and
 * enableRefresh fields that updateView sets.
 */
package com.tortavel.epo.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.ui.Activity_MainMenu;
import com.tortavel.epo.until.DensityUtil;
import com.tortavel.epo.widget.RotateAnimation;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 主菜单GridView适配器
 */
public class MainMenuAdapter extends BaseAdapter implements RotateAnimation.InterpolatedTimeListener {
    private ArrayList<MainMenuData> mMenuData = null;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater;
    /**
     * Pixel height given to every cell, computed once in the constructor.
     */
    private int mMenuItemSize = 0;
    private boolean mShowDelIcon = false;
    /**
     * Created on the thread that builds the adapter, so the flip runnable runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Set by updateView before a flip and cleared by interpolatedTime after the one face swap, so
     * later callbacks of the same animation do nothing.
     */
    private boolean enableRefresh = false;
    private Animation shakeAnimation;
    /**
     * Holder of the cell being flipped; written by updateView and read by interpolatedTime,
     * separate from the local holders in getView.
     */
    private ViewHolder viewHolder = null;
    /**
     * Grid whose children updateView flips; setGridList has to be called before startbarUpdate,
     * since updateView uses it without a null check.
     */
    private GridView gridView;

    /**
     * Re-posts itself every 5 seconds, so once started it keeps flipping the first visible cell
     * until the activity is finishing.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            updateView(0);
            if (!((Activity) mContext).isFinishing()) {
                handler.postDelayed(runnable, 5 * 1000);
            }
        }
    };

    /**
     * Needs an Activity as context, because both the screen metrics below and isFinishing in the
     * flip loop cast it to Activity.
     */
    public MainMenuAdapter(Context context, ArrayList<MainMenuData> menus) {
        this.shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        this.shakeAnimation.reset();
        this.shakeAnimation.setFillAfter(true);

        DisplayMetrics metric = new DisplayMetrics();
        mContext = context;
        int statusBarHeight;

        // Reads the status bar height id from the platform's internal dimen class by reflection;
        // if any step fails, 25dp converted to pixels is used instead.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            statusBarHeight = DensityUtil.dp2px(25.0f);
        }

        int titleHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.title_height_margin);
        int naviBarHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.navigation_height_margin);
        int galleryHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.mainmenu_gallery_height);
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Free height is screen height minus status bar, title, navigation and gallery heights;
        // the smaller of that and the width is split into three. Example: 1280 high, 720 wide,
        // bars 50, 96, 100 and gallery 300 leave 734, min(734, 720) = 720, so each cell is 240
        // pixels.
        mMenuItemSize = Math.min(metric.heightPixels - statusBarHeight - titleHeight - naviBarHeight - galleryHeight, metric.widthPixels) / 3;

        mMenuData = new ArrayList<MainMenuData>();
        mLayoutInflater = LayoutInflater.from(mContext);

        if (menus != null)
            mMenuData.addAll(menus);
    }

    /**
     * Redrawing makes getView show or hide the delete icons of deletable items.
     */
    public void setDelEnable(boolean isEnable) {
        if (isEnable != mShowDelIcon) {
            mShowDelIcon = isEnable;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the items without notifying the grid, so the caller has to call
     * notifyDataSetChanged for the change to show; a null list makes addAll throw.
     */
    public void setMenus(ArrayList<MainMenuData> menus) {
        mMenuData.clear();
        mMenuData.addAll(menus);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return mMenuData == null ? 0 : mMenuData.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int i) {
        return mMenuData == null ? null : mMenuData.get(i);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int i) {
        return i;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(final int position, View view, ViewGroup parent) {
        final int tempPosition = position;
        ViewHolder viewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.inner_menuitem, null);

            // Inflating without a parent drops the layout's own size, so the computed cell height
            // is applied here by hand.
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mMenuItemSize));

            // This viewHolder is local, so getView does not change which cell the face swap acts
            // on.
            viewHolder = new ViewHolder();
            viewHolder.menuIcon = (ImageView) view.findViewById(R.id.menu_image);
            viewHolder.menuDelIcon = (ImageView) view.findViewById(R.id.menu_delete_icon);
            viewHolder.menuText = (TextView) view.findViewById(R.id.menu_text);
            viewHolder.itemTopLayout = (RelativeLayout) view.findViewById(R.id.item_top_layout);
            viewHolder.frontSideLayout = (RelativeLayout) view.findViewById(R.id.front_side_layout);
            viewHolder.reverseSideLayout = (RelativeLayout) view.findViewById(R.id.reverse_side_layout);
            viewHolder.menuRerverseText = (TextView) view.findViewById(R.id.menu1_reverse_text);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        MainMenuData data = mMenuData.get(position);

        // Only deletable items can show the delete icon; for others it is hidden.
        if (data.candelete != 0) {
            viewHolder.menuDelIcon.setVisibility(mShowDelIcon ? View.VISIBLE
                    : View.GONE);
        } else {
            viewHolder.menuDelIcon.setVisibility(View.GONE);
        }
        viewHolder.menuIcon.setImageResource(data.mImgResId);
        // A negative text id leaves the text view as it was, which on a recycled cell is the
        // previous item's text.
        if (data.mTextResId >= 0) {
            viewHolder.menuText.setText(data.mTextResId);
        }

        // A new listener is set on every bind, so a recycled cell reports its current position,
        // not the one it was first built for.
        viewHolder.menuDelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 0;
                // The position travels in the message's data bundle under the key "position", with
                // what set to 0.
                msg.getData().putInt("position", tempPosition);
                Activity_MainMenu.outMainMenuHandler.sendMessage(msg);
            }
        });

        return view;
    }

    public void setGridList(GridView girdview) {
        this.gridView = girdview;
    }

    public void startbarUpdate() {
        handler.post(runnable);
    }

    /**
     * Only index 0 is ever passed in, and getChildAt counts on-screen children, so the flipped
     * cell is whichever is first on screen, not necessarily item 0 of the data.
     */
    private void updateView(int itemIndex) {
        View view = gridView.getChildAt(itemIndex);
        RotateAnimation rotateAnimation = null;

        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
            // A child without a tag gets a fresh holder holding only the three layouts, which is
            // all the flip needs.
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.itemTopLayout = (RelativeLayout) view.findViewById(R.id.item_top_layout);
                viewHolder.frontSideLayout = (RelativeLayout) view.findViewById(R.id.front_side_layout);
                viewHolder.reverseSideLayout = (RelativeLayout) view.findViewById(R.id.reverse_side_layout);
            }

            enableRefresh = true;
            // Rotation pivots on the centre of the top layout; for a 240 by 240 cell that is (120,
            // 120).
            float centerX = viewHolder.itemTopLayout.getWidth() / 2.0f;
            float centerY = viewHolder.itemTopLayout.getHeight() / 2.0f;

            // 第一步：
            // 通过visibility记录当前页显示情况作为翻转的分支依据
            // 第二步：
            // 初始化动画，顺序转或逆序转的boolean值为动画的分支
            if (viewHolder.frontSideLayout.getVisibility() == View.VISIBLE) {
                rotateAnimation = new RotateAnimation(centerX, centerY, true);
            } else if (viewHolder.reverseSideLayout.getVisibility() == View.VISIBLE) {
                rotateAnimation = new RotateAnimation(centerX, centerY, false);
            }

            // 第三步：
            // 设置interpolatedTime监听，动画进度超过一半时切换正反面的显示
            if (rotateAnimation != null) {
                rotateAnimation.setInterpolatedTimeListener(this);
                // Fill-after is off, so the rotation transform is dropped when the animation ends
                // and the cell is drawn at its normal angle again.
                rotateAnimation.setFillAfter(false);

                viewHolder.itemTopLayout.startAnimation(rotateAnimation);
            }
        }
    }

    @Override
    public void interpolatedTime(float interpolatedTime) {

        // Callbacks arrive on every frame; only the first one past the halfway point swaps faces,
        // because enableRefresh is then cleared.
        if (enableRefresh && interpolatedTime > 0.5f) {
            if (viewHolder != null) {
                // Both faces are hidden first so that exactly one ends up visible, whatever state
                // the cell was in.
                viewHolder.frontSideLayout.setVisibility(View.GONE);
                viewHolder.reverseSideLayout.setVisibility(View.GONE);

                // isShown starts true and flips with each swap, so the first swap shows the
                // reverse face, the second the front, and so on.
                if (viewHolder.isShown) {
                    viewHolder.reverseSideLayout.setVisibility(View.VISIBLE);
                    viewHolder.isShown = false;
                } else {
                    viewHolder.frontSideLayout.setVisibility(View.VISIBLE);
                    viewHolder.isShown = true;
                }
            }
            enableRefresh = false;
        }
    }

    /**
     * 用来保存控件实例，避免重复去定位精度高，但性能较差的findViewById
     */
    private class ViewHolder {
        ImageView menuIcon;
        ImageView menuDelIcon;
        TextView menuText;
        TextView menuRerverseText;
        RelativeLayout itemTopLayout;
        RelativeLayout frontSideLayout;
        RelativeLayout reverseSideLayout;
        /**
         * Starts true, meaning the next swap shows the reverse face.
         */
        private boolean isShown = true;
    }

    /**
     * Menu item model, Parcelable so it can be written into a Parcel or Bundle; candelete is
     * stored as 0 or 1.
     */
    public static class MainMenuData implements Parcelable {
        public int mTextResId = 0;
        public int mImgResId = 0;
        public Class<?> mTarget = null;
        public int mType = 0;
        public int candelete = 0;

        public static final Parcelable.Creator<MainMenuData> CREATOR = new Parcelable.Creator<MainMenuData>() {

            @Override
            public MainMenuData createFromParcel(Parcel source) {
                MainMenuData p = new MainMenuData();

                // Fields are read in the exact order writeToParcel writes them: text, image, type,
                // candelete, then the target class; changing one side means changing the other.
                p.mTextResId = source.readInt();
                p.mImgResId = source.readInt();
                p.mType = source.readInt();
                p.candelete = source.readInt();
                // The class is read back with the app's class loader.
                p.mTarget = (Class<?>) source.readValue(MainMenuData.class.getClassLoader());
                return p;
            }

            @Override
            public MainMenuData[] newArray(int size) {
                return null;
            }

        };

        public MainMenuData() {
        }

        /**
         * Constructors without a candelete argument make the item deletable, and those without a
         * type use type 0.
         */
        public MainMenuData(Class<?> target, int imgid, int textid) {
            this.mImgResId = imgid;
            this.mTextResId = textid;
            this.mTarget = target;
            this.mType = 0;
            this.candelete = 1;
        }

        public MainMenuData(Class<?> target, int imgid, int textid, int type) {
            this.mImgResId = imgid;
            this.mTextResId = textid;
            this.mTarget = target;
            this.mType = type;
            this.candelete = 1;
        }

        public MainMenuData(Class<?> target, int imgid, int textid, boolean candelete) {
            this.mImgResId = imgid;
            this.mTextResId = textid;
            this.mTarget = target;
            this.mType = 0;
            this.candelete = candelete ? 1 : 0;
        }

        public MainMenuData(Class<?> target, int imgid, int textid, int type, boolean candelete) {
            this.mImgResId = imgid;
            this.mTextResId = textid;
            this.mTarget = target;
            this.mType = type;
            this.candelete = candelete ? 1 : 0;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mTextResId);
            dest.writeInt(this.mImgResId);
            dest.writeInt(this.mType);
            dest.writeInt(this.candelete);

            dest.writeValue(mTarget);
        }
    }
}

/*
 * Shows energy-saving tips. The activity logs a Baidu StatService event and hosts a fragment with
 * six selectable category layouts above a header image and a list. Each tap resets all six layouts
 * to their unselected background, highlights the tapped one, swaps the header image and rebuilds
 * the list from a matching pair of drawable and string arrays. The first category is selected in
 * onViewCreated, which highlights layout1 and loads its list without setting the header image.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.EnergyContentListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_EnergyConservation extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same string resource serves as both event id and label, and each opening counts
        // once.
        StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_saving_earth_btn_click), getResources().getString(R.string.mobstat_saving_earth_btn_click), 1);
        setContentFragment(new Fragment_NewsDetail(), false);
        setTitle(getResources().getString(R.string.menu6));
    }
    @Override
    public String getCurrentClassName() {
        return this.getClass().getName();
    }

    public static class Fragment_NewsDetail extends BaseFragment implements
            View.OnClickListener {
        private ListView contentListView;
        private LinearLayout layout1, layout2, layout3, layout4, layout5,layout6;
        private ImageView contentImg;
        /**
         * Each image array is paired by index with the string array of the same prefix.
         * updateListData walks the image array, so each text array needs at least as many entries
         * as its image array: three for kt, four for the others.
         */
        private int[] ktImgArray = new int[] { R.drawable.kt_a, R.drawable.kt_b,
                R.drawable.kt_c };
        private int[] zmImgArray = new int[] { R.drawable.zm_a, R.drawable.zm_b,
                R.drawable.zm_c, R.drawable.zm_d };
        private int[] cfImgArray = new int[] { R.drawable.cf_a, R.drawable.cf_b,
                R.drawable.cf_c, R.drawable.cf_d };
        private int[] xyImgArray = new int[] { R.drawable.xy_a, R.drawable.xy_b,
                R.drawable.xy_c, R.drawable.xy_d };
        private int[] dzImgArray = new int[] { R.drawable.dz_a, R.drawable.dz_b,
                R.drawable.dz_c, R.drawable.dz_d };
        private int[] rsImgArray = new int[] { R.drawable.rs_a, R.drawable.rs_b,
                R.drawable.rs_c, R.drawable.rs_d };
        private EnergyContentListAdapter adapter;
        /**
         * Reused across category switches: it is cleared instead of being replaced once it exists.
         */
        private ArrayList<HashMap<String, Object>> listData;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(R.layout.fragment_energyconservation,
                    null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            contentListView = (ListView) view
                    .findViewById(R.id.energy_content_listview);
            layout1 = (LinearLayout) view.findViewById(R.id.button_1);
            layout2 = (LinearLayout) view.findViewById(R.id.button_2);
            layout3 = (LinearLayout) view.findViewById(R.id.button_3);
            layout4 = (LinearLayout) view.findViewById(R.id.button_4);
            layout5 = (LinearLayout) view.findViewById(R.id.button_5);
            layout6 = (LinearLayout) view.findViewById(R.id.button_6);
            contentImg = (ImageView) view.findViewById(R.id.content_img);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            layout1.setOnClickListener(this);
            layout2.setOnClickListener(this);
            layout3.setOnClickListener(this);
            layout4.setOnClickListener(this);
            layout5.setOnClickListener(this);
            layout6.setOnClickListener(this);
            layout1.setBackgroundResource(R.drawable.one_1_2);
            // Sets up the default category directly, without going through updateLayoutBackGround,
            // so contentImg keeps whatever background the layout gives it.
            updateListData(ktImgArray, getResources().getStringArray(R.array.kt_text));
        }

        /**
         * Resets all six backgrounds before the switch so that only one layout looks selected. An
         * id not in the switch leaves all six unselected and leaves the list and image unchanged.
         */
        private void updateLayoutBackGround(int viewID){
            layout1.setBackgroundResource(R.drawable.one_1_1);
            layout2.setBackgroundResource(R.drawable.two_2_1);
            layout3.setBackgroundResource(R.drawable.three_3_1);
            layout4.setBackgroundResource(R.drawable.four_4_1);
            layout5.setBackgroundResource(R.drawable.five_5_1);
            layout6.setBackgroundResource(R.drawable.six_6_1);
            switch (viewID) {
                // Each case uses a "_2" drawable for the selected state against the "_1" reset
                // above, plus that category's header image and its array pair.
                case R.id.button_1:
                    layout1.setBackgroundResource(R.drawable.one_1_2);
                    contentImg.setBackgroundResource(R.drawable.kt_img);
                    updateListData(ktImgArray, getResources().getStringArray(R.array.kt_text));
                    break;
                case R.id.button_2:
                    layout2.setBackgroundResource(R.drawable.two_2_2);
                    contentImg.setBackgroundResource(R.drawable.zm_img);
                    updateListData(zmImgArray, getResources().getStringArray(R.array.zm_text));
                    break;
                case R.id.button_3:
                    layout3.setBackgroundResource(R.drawable.three_3_2);
                    contentImg.setBackgroundResource(R.drawable.cf_img);
                    updateListData(cfImgArray, getResources().getStringArray(R.array.cf_text));
                    break;
                case R.id.button_4:
                    layout4.setBackgroundResource(R.drawable.four_4_2);
                    contentImg.setBackgroundResource(R.drawable.xy_img);
                    updateListData(xyImgArray, getResources().getStringArray(R.array.xy_text));
                    break;
                case R.id.button_5:
                    layout5.setBackgroundResource(R.drawable.five_5_2);
                    contentImg.setBackgroundResource(R.drawable.dz_img);
                    updateListData(dzImgArray, getResources().getStringArray(R.array.dz_text));
                    break;
                case R.id.button_6:
                    layout6.setBackgroundResource(R.drawable.six_6_2);
                    contentImg.setBackgroundResource(R.drawable.rs_img);
                    updateListData(rsImgArray, getResources().getStringArray(R.array.rs_text));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
           // All six layouts share this listener, so the view id alone decides which category is
           // shown.
           final int viewID = v.getId();
            updateLayoutBackGround(viewID);
        }

        /**
         * Builds one map per row with the keys "text" and "img", then sets a new
         * EnergyContentListAdapter over the list. For example, the kt arrays give three rows, each
         * pairing kt_text[i] with ktImgArray[i].
         */
        private void updateListData(int[] imgId,String[] text) {
            if (listData != null) {
                listData.clear();
            } else {
                listData = new ArrayList<HashMap<String, Object>>();
            }
            for (int i = 0; i < imgId.length; i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("text", text[i]);
                map.put("img", imgId[i]);
                listData.add(map);
            }
            // A new adapter is created on every switch rather than notifying the old one, so the
            // list is rebound from the refilled data each time.
            adapter = new EnergyContentListAdapter(mContext, listData);
            contentListView.setAdapter(adapter);
        }
    }
}

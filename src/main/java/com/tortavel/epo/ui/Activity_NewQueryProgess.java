/*
 * Shows the signed-in user's business-handling progress as two lists, one for items still being
 * handled and one for finished items. The fragment inflates the layout and binds both lists and
 * their empty-state labels in onCreateView. onViewCreated then starts GetBusinessProgressTask. Its
 * callback parses the "progress" entry into listData, splits it by each item's state into
 * fixingData and fixedData, and gives each split its own adapter. Tapping an in-progress row opens
 * Activity_ProgressDetailWebView with that item, and cancelling the load goes back.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.NewQueryProgressListAdapter;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetBusinessProgressTask;
import com.tortavel.epo.widget.ScrollListView;

import java.util.ArrayList;

public class Activity_NewQueryProgess extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs one Baidu Mobile Stats event on every creation, with the same string resource used
        // as both event id and label and a count of 1.
        StatService.onEvent(this, getResources().getString(R.string.mobstat_business_progress_btn_click), getResources().getString(R.string.mobstat_business_progress_btn_click), 1);
        setContentFragment(new Fragment_NewQueryProgess(), false);
        setTitle(R.string.query6);
    }


    @Override
    public String getCurrentClassName() {
        return this.getClass().getName();
    }

    /**
     * All loading and splitting happen in this fragment; the host activity only sets it as content
     * and sets the title.
     */
    public static class Fragment_NewQueryProgess extends BaseFragment {
        ScrollListView transactedListView;
        ScrollListView transactingListView;
        TextView transactedTextView;
        TextView transactingTextView;
        /**
         * listData holds the raw parsed server list, and fixedData and fixingData are partitions
         * of it that are rebuilt on each successful load.
         */
        ArrayList<NewQueryProgressListAdapter.NewQueryProgressItemData> listData;
        ArrayList<NewQueryProgressListAdapter.NewQueryProgressItemData> fixedData;//已办理
        ArrayList<NewQueryProgressListAdapter.NewQueryProgressItemData> fixingData;//办理中
        /**
         * adapterOne wraps fixingData and backs transactingListView, while adapterTwo wraps
         * fixedData and backs transactedListView.
         */
        NewQueryProgressListAdapter adapterOne;
        NewQueryProgressListAdapter adapterTwo;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // The view is inflated with a null parent, so no parent layout params apply, and
            // match-parent params are set explicitly on the next line.
            View view = inflater.inflate(R.layout.fragment_newqueryprogress, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            transactedListView = (ScrollListView) view.findViewById(R.id.transacted_list);
            transactingListView = (ScrollListView) view.findViewById(R.id.transacting_list);
            transactedTextView = (TextView) view.findViewById(R.id.transacted_empty);
            transactingTextView = (TextView) view.findViewById(R.id.transacting_empty);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The task is started only after onCreateView has bound the list and label fields,
            // because the callback writes to them directly.
            new GetBusinessProgressTask(mContext, "正在查询业务办理进度, 请稍后...", new BaseAsyncTask.AsyncTaskManagerListener() {
                @Override
                public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
                    // A null result or missing payload shows a generic error toast and leaves both
                    // lists without adapters.
                    if (result == null || result.objectData == null) {
                        Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
                    } else {
                        // Only response code "00" is treated as success; any other code shows the
                        // server's own message instead.
                        if (result.objectData.getCode().equals("00")) {
                            // The "progress" value is serialized back to JSON and re-parsed with a
                            // TypeToken, so Gson builds typed
                            // NewQueryProgressListAdapter.NewQueryProgressItemData elements rather
                            // than generic maps.
                            String json = new Gson().toJson(result.objectData.getData().get("progress"));
                            listData = new Gson().fromJson(json, new TypeToken<ArrayList<NewQueryProgressListAdapter.NewQueryProgressItemData>>() {
                            }.getType());
                            // The lists are created only once per fragment and are refilled
                            // from scratch here.
                            if (fixedData == null) {
                                fixedData = new ArrayList<>();
                            }
                            if (fixingData == null) {
                                fixingData = new ArrayList<>();
                            }
                            fixedData.clear();
                            fixingData.clear();
                            // A null or empty list shows both empty-state labels plus a toast, and
                            // no adapters are set.
                            if (listData != null && listData.size() > 0) {
                                for (int i = 0; i < listData.size(); i++) {
                                    // Only an exact match of "办理中" counts as in progress, and
                                    // every other state goes to fixedData. For example, states
                                    // "办理中", "X", "办理中" give 2 in-progress items and 1 finished
                                    // item.
                                    if (listData.get(i).state.equals("办理中")) {
                                        fixingData.add(listData.get(i));
                                    } else {
                                        fixedData.add(listData.get(i));
                                    }
                                }
                                // Each side's empty label is shown on its own, so one list can be
                                // empty while the other shows rows.
                                if (fixedData.size() <= 0)
                                    transactedTextView.setVisibility(View.VISIBLE);
                                if (fixingData.size() <= 0)
                                    transactingTextView.setVisibility(View.VISIBLE);
                                // New adapters are created around the refilled lists on every
                                // successful load.
                                adapterTwo = new NewQueryProgressListAdapter(mContext, fixedData);
                                adapterOne = new NewQueryProgressListAdapter(mContext, fixingData);
                                transactingListView.setAdapter(adapterOne);
                                transactedListView.setAdapter(adapterTwo);
                            } else {
                                transactedTextView.setVisibility(View.VISIBLE);
                                transactingTextView.setVisibility(View.VISIBLE);
                                Toast.makeText(mContext, "您没有正在办理和已经办理完的业务", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onLoadCanceled(Context context) {
                    // Cancelling the progress load leaves the screen instead of showing empty
                    // lists.
                    goBack();
                }
            }).execute("");

            // The position indexes fixingData because adapterOne, which wraps that list, backs
            // this view. Until a load succeeds no adapter is set, so there are no rows to tap.
            transactingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NewQueryProgressListAdapter.NewQueryProgressItemData item = fixingData.get(position);
                    // The detail page opens in the app, which posts the item's fields with the
                    // session id, so the session never goes into a URL handed to another app.
                    Bundle data = new Bundle();
                    data.putSerializable("serializable", item);
                    getBaseActivity().startActivity(Activity_ProgressDetailWebView.class, data);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the activity contributes no options-menu entries.
        return true;
    }
}

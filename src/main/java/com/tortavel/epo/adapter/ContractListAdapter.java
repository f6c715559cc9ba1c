/*
 * Shows bound contract accounts. Each row is titled with its number counted from 1, and account,
 * customer name and power-use address are formatted into one HTML text block. The unbind button
 * disables itself, runs UnBindContractTask with the account, and is enabled again when the task
 * finishes or is cancelled. On UNBIND_CONTRACT_00 the entry is removed from the adapter's copy of
 * the list and the list redraws. ContractListData, the row model defined here, is also imported by
 * BindAccountAdapter and CloseAccountListAdapter.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.UnBindContractTask;
import com.tortavel.epo.widget.CustomButton;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 已绑定合同帐户列表数据适配
 */
public class ContractListAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the rows; removals after an unbind change only this copy.
     */
    private ArrayList<ContractListData> mListData = null;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater;

    public ContractListAdapter(Context context,
            ArrayList<ContractListData> datas) {
        mContext = context;
        mListData = new ArrayList<ContractListData>();
        mLayoutInflater = LayoutInflater.from(mContext);

        if (datas != null) {
            mListData.addAll(datas);
        }
    }

    /**
     * The argument must not be null, because addAll throws on null.
     */
    public void setListData(ArrayList<ContractListData> datas) {
        mListData.clear();
        mListData.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position >= 0 && position < mListData.size()) {
            return mListData.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView title;
        TextView info;
        CustomButton unbind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final int curr_position = position;

        // Only the holder is created here. Its views are looked up further down on every bind, for
        // new and recycled rows alike.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.inner_contract_listitem, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 赋值
        final ContractListData data = mListData.get(position);

        viewHolder.title = (TextView) convertView.findViewById(R.id.title);
        viewHolder.info = (TextView) convertView.findViewById(R.id.info);
        viewHolder.unbind = (CustomButton) convertView
                .findViewById(R.id.unbind);

        // The title number is position plus one; for example, position 0 shows 1 and position 2
        // shows 3.
        viewHolder.title.setText("已绑定的合同帐户" + (position + 1));
        // Html.fromHtml turns the br tags into line breaks and applies the one font color to all
        // three lines.
        viewHolder.info.setText(Html.fromHtml("<font color=#666666>"
                + "合同帐户：" + data.account + "<br />" + "客户名称：" + data.name
                + "<br />" + "用电地址：" + data.elecAddr + "</font>"));

        viewHolder.unbind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Disabling the button stops a repeat tap from starting a second unbind while one
                // is running.
                v.setEnabled(false);

                // The entry object itself is captured, not just its index, for use in the removal
                // below.
                final ContractListData dataOnclick = mListData
                        .get(curr_position);

                new UnBindContractTask(mContext, "正在解除绑定，请稍候...",
                        new BaseAsyncTask.AsyncTaskManagerListener() {

                            @Override
                            public void onLoadFinished(Context context,
                                    BaseAsyncTask.ResponseData result) {

                                // The button is enabled again before the result is checked, so
                                // success, server failure and unknown error all free it.
                                v.setEnabled(true);

                                if (result != null && result.objectData != null) {
                                    if (ResponseVo.UNBIND_CONTRACT_00.getCode()
                                            .equals(result.objectData.getCode())) {
                                        Toast.makeText(mContext,
                                                result.objectData.getMsg(),
                                                Toast.LENGTH_SHORT).show();
                                        // The removal is by object, not by index, so the tapped
                                        // entry is the one removed even if rows have shifted since
                                        // this view was bound.
                                        mListData.remove(dataOnclick);

                                        // 刷新界面
                                        notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(mContext,
                                                result.objectData.getMsg(),
                                                Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(mContext,
                                            R.string.unknow_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onLoadCanceled(Context context) {
                                // Cancelling also enables the button again, so a cancelled task
                                // does not leave it disabled.
                                v.setEnabled(true);
                            }
                        }).execute(dataOnclick.account);

            }
        });

        return convertView;
    }

    /**
     * Row model for a contract account, with every field a public String set directly by callers.
     * It is Serializable so that CloseAccountListAdapter can put a whole entry into a Bundle.
     */
    public static class ContractListData implements Serializable {

        /**
         * 序列号
         */
        private static final long serialVersionUID = 2735455124518872541L;

        public String account; // 合同帐号
        public String name; // 名字
        public String postAddr; // 邮寄地址
        public String elecAddr; // 用电地址
        /**
         * CloseAccountListAdapter allows account closing only when this value equals "0".
         */
        public String accountType; // 帐户类型
        public String bankN; // 银行名称
        public String bankL; // 银行分行名称
        public String email; // 电子邮箱
        public String cardNo; // 证件号码
        public String telephone; // 固定电话
        public String mobile; // 手机号
        public String cardType; // 证件类型
        public String abWare; // 抄表器机号
        public String postCode; // 邮政编码
        public String areaCode; // 区号
        public String userBindVknotid; // 合同帐户绑定接入点id

    }
}

/*
 * Lists contract accounts found by a phone-number lookup and labels each row by getBandContract. A
 * value of 1 or 2 shows one of two labels, each with the same color, and a tap gives the same
 * hotline toast. Any other value shows a direct-bind label in a different color, and a tap passes
 * the account number to the SetOnUnBindListner callback. The binding itself is left to that
 * callback's implementer.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.model.ContractInfoByPhoneNum;

import java.util.ArrayList;

/**
 * 按手机号查询的合同帐户列表，按绑定状态区分显示
 */
public class ContractListQueryByPhoneNumAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the lookup results.
     */
    private ArrayList<ContractInfoByPhoneNum> mListData = null;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater;

    /**
     * 接口回调，直接绑定合同帐户
     */
    private SetOnUnBindListner mOnUnBindListner;

    /**
     * The listener is stored as given. Rows whose account is not yet bound call it on a tap, so it
     * must be non-null whenever such rows exist.
     */
    public ContractListQueryByPhoneNumAdapter(Context context,
            ArrayList<ContractInfoByPhoneNum> datas,
            SetOnUnBindListner onUnBindListner) {

        mContext = context;
        mListData = new ArrayList<ContractInfoByPhoneNum>();
        mLayoutInflater = LayoutInflater.from(mContext);
        mOnUnBindListner = onUnBindListner;

        if (datas != null) {
            mListData.addAll(datas);
        }
    }

    /**
     * The argument must not be null, because addAll throws on null.
     */
    public void setListData(ArrayList<ContractInfoByPhoneNum> datas) {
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
        TextView account;
        TextView userName;
        TextView address;
        LinearLayout unlockLayout;
        TextView unlockText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a new row is inflated; its five views are looked up once and kept in the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_binded_list,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.account = (TextView) convertView
                    .findViewById(R.id.bind_account);
            viewHolder.userName = (TextView) convertView
                    .findViewById(R.id.bind_username);
            viewHolder.address = (TextView) convertView
                    .findViewById(R.id.bind_address);
            viewHolder.unlockLayout = (LinearLayout) convertView
                    .findViewById(R.id.unlock_layout);
            viewHolder.unlockText = (TextView) convertView
                    .findViewById(R.id.unlock_text);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContractInfoByPhoneNum data = mListData.get(position);

        // getNameLast fills the user-name field.
        viewHolder.account.setText(data.getVkont());
        viewHolder.address.setText(data.getElecAddr());
        viewHolder.userName.setText(data.getNameLast());
        
        // 判断当前合同帐户绑定状态，显示不同标签
        if (data.getBandContract() == 1) {// 当前合同帐户已绑定
            // For status 1 the tap only shows the hotline message; nothing is sent and no callback
            // runs.
            viewHolder.unlockText.setText("已绑定");
            viewHolder.unlockText.setTextColor(0xFF838B8B);
            // Each branch sets both the label and a new listener, so a recycled row never keeps
            // the state of the row it showed before.
            viewHolder.unlockLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "该合同帐户已被绑定，如有疑异请拨打95598供电服务热线。",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else if (data.getBandContract() == 2) {// 当前合同帐户已被绑定
            // Status 2 has a different label, but the same color and toast as status 1.
            viewHolder.unlockText.setText("已被绑定");
            viewHolder.unlockText.setTextColor(0xFF838B8B);
            viewHolder.unlockLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext, "该合同帐户已被绑定，如有疑异请拨打95598供电服务热线。",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {// 当前合同帐号暂未绑定，直接绑定
            // Every other value, including 0 or any unlisted code, falls through to here and
            // offers direct binding.
            viewHolder.unlockText.setText("直接绑定");
            viewHolder.unlockText.setTextColor(0xFFEA5B04);
            viewHolder.unlockLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Only the account number from getVkont is passed to the callback, not the
                    // whole entry.
                    mOnUnBindListner.unBindCallBack(data.getVkont());
                }
            });
        }
        return convertView;
    }
    
    /**
     * Implemented by whoever creates the adapter; it receives the account number of a row the user
     * chose to bind.
     */
    public interface SetOnUnBindListner {
        public void unBindCallBack(String data);
    }
}

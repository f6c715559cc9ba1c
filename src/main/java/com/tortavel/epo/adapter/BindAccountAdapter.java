/*
 * Shows the user's bound contract accounts as rows of account, name and power-use address, each
 * with an unbind control. A tap first checks the static UserInfo.code, and for either of the two
 * LOGIN codes it only shows a toast. Otherwise it builds a confirmation dialog whose OK button
 * runs UnBindContractTask with the row's account. When the task reports the UNBIND_CONTRACT_00
 * code, the row is removed from the adapter's own copy of the list and the list redraws; any other
 * result only shows a toast.
 */
package com.tortavel.epo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.ContractListAdapter.ContractListData;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.UnBindContractTask;
import com.tortavel.epo.widget.AlertDialogBuilder;

import java.util.ArrayList;

/**
 * 已绑定账单列表数据适配
 */
public class BindAccountAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the rows, filled by the constructor or setListData. Later changes
     * to the caller's list do not show here, and a successful unbind removes the row from this
     * copy only.
     */
    private ArrayList<ContractListData> mListData = null;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater;

    /**
     * A null list leaves the adapter empty instead of failing.
     */
    public BindAccountAdapter(Context context,
            ArrayList<ContractListData> datas) {
        mContext = context;
        mListData = new ArrayList<ContractListData>();
        mLayoutInflater = LayoutInflater.from(mContext);

        if (datas != null) {
            mListData.addAll(datas);
        }
    }

    /**
     * Replaces every row and redraws. The argument must not be null, because addAll throws
     * NullPointerException on null.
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
        // An out-of-range position returns null instead of throwing; for example, position 3 or -1
        // in a three-row list gives null.
        if (position >= 0 && position < mListData.size()) {
            return mListData.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift down by one after a row above is removed.
        return position;
    }

    /**
     * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView account;
        TextView userName;
        TextView address;
        LinearLayout unlockLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The position is copied into a final local so the click listener and the dialog can use
        // it later, including for the removal after a successful unbind.
        final int curr_position = position;

        // Only a new row is inflated and its views looked up; a recycled row reuses the holder
        // stored in its tag.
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
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 赋值
        final ContractListData data = mListData.get(position);

        viewHolder.account.setText(data.account);
        viewHolder.userName.setText(data.name);
        viewHolder.address.setText(data.elecAddr);
        // A new listener replaces the old one on every bind, so a recycled row acts for the row it
        // now shows.
        viewHolder.unlockLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // When the session code matches either LOGIN code, unbinding is refused with a
                // toast and no dialog opens.
                if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode())
                        || UserInfo.code.equals(ResponseVo.LOGIN_04.getCode())) {
                    Toast.makeText(mContext, "合同帐户登录不能解绑", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The entry is read again from the list at click time, using the saved
                    // position.
                    final ContractListData dataOnclick = mListData
                            .get(curr_position);
                    AlertDialog alertDialog = createAlertDialog(dataOnclick,
                            curr_position, v);
                    alertDialog.show();
                }
            }
        });

        return convertView;
    }

    /**
     * 解绑确认弹窗，解绑成功后刷新列表
     */
    private AlertDialog createAlertDialog(final ContractListData data,
            final int curr_position, final View v) {
        // Cancel has a null listener, so it only closes the dialog; only OK starts the network
        // task.
        AlertDialog alertDialog = new AlertDialogBuilder(mContext)
        .setMessage("您确定要解绑此合同帐户吗？")
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {
                        // The task shows the given progress message while it runs and receives the
                        // account number as its single execute argument.
                        new UnBindContractTask(mContext,
                                "正在解除绑定，请稍候...",
                                new BaseAsyncTask.AsyncTaskManagerListener() {

                                    @Override
                                    public void onLoadFinished(
                                            Context context,
                                            BaseAsyncTask.ResponseData result) {

                                        // A null result or a null objectData gets the generic
                                        // unknown-error toast, and the list is left as it was.
                                        if (result != null
                                                && result.objectData != null) {
                                            if (ResponseVo.UNBIND_CONTRACT_00
                                                    .getCode()
                                                    .equals(result.objectData
                                                            .getCode())) {
                                                Toast.makeText(
                                                        mContext,
                                                        result.objectData
                                                                .getMsg(),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                // The row is removed by the position saved at bind
                                                // time. For example, unbinding row 1 of three moves
                                                // the former row 2 to position 1 once
                                                // notifyDataSetChanged redraws the list.
                                                mListData.remove(curr_position);

                                                // 刷新界面
                                                notifyDataSetChanged();
                                            
                                            } else {
                                                Toast.makeText(
                                                        mContext,
                                                        result.objectData
                                                                .getMsg(),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                        } else {
                                            Toast.makeText(mContext,
                                                    R.string.unknow_error,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }

                                    // A cancelled task changes nothing, and the row stays in the
                                    // list.
                                    @Override
                                    public void onLoadCanceled(
                                            Context context) {
                                    }
                                }).execute(data.account);
                    }
                }).create();
        // The dialog is created but not yet shown; the click handler calls show on it.
        return alertDialog;
    }
}

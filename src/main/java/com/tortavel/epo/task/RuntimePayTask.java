/*
 * Posts a payment of an amount against an account, with the session id and a fixed device type of
 * "2", from a background task. doAction builds a PayOrderInfo, which parses the amount into a
 * double, hands it to a new HttpConnUtil, posts it and wraps a 2xx reply in ResponseData. Timeouts
 * and network errors return ResponseVo codes; protocol and I/O errors and non-2xx statuses return
 * null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class RuntimePayTask extends BaseAsyncTask {

    /**
     * Constructors only pass their arguments through to BaseAsyncTask.
     */
    public RuntimePayTask(Context context, String msgtitle, boolean canCancle, AsyncTaskManagerListener callback) {
        super(context, msgtitle, canCancle, callback);
    }

    public RuntimePayTask(Context context, String msgtitle, boolean canCancle) {
        super(context, msgtitle, canCancle);
    }

    public RuntimePayTask(Context context, AsyncTaskManagerListener callback) {
        super(context, callback);
    }

    public RuntimePayTask(Context context, String msgtitle, AsyncTaskManagerListener callback) {
        super(context, msgtitle, callback);
    }

    public RuntimePayTask(Context context, String msgtitle) {
        super(context, msgtitle);
    }

    public RuntimePayTask(Context context) {
        super(context);
    }

    @Override
    protected ResponseData doAction(String... params) {

        mHttpConnUtil = new HttpConnUtil(mContext);
        // PayOrderInfo is built before the try, so a NumberFormatException from parsing the amount
        // is not handled by any catch clause below.
        mHttpConnUtil.putParam(new PayOrderInfo(params));
        try {
            mHttpConnUtil.post("https://203.0.113.10:8090/epo/intf/trans!pay.action");
            int statusCode = mHttpConnUtil.getStatusCode();
            if (statusCode >= 200 && statusCode < 300) {
                return new ResponseData(mHttpConnUtil.getResponseData());
            }
        } catch (SocketTimeoutException e) {
            // This clause comes ahead of the IOException clause because SocketTimeoutException is
            // a subtype of IOException.
            return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            return new ResponseData(ResponseVo.NETWORK_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class PayOrderInfo {
        private String sessionId;
        private String account;
        private double amount;
        private String deviceType;

        public PayOrderInfo(String... params) {
            // Account comes first and amount second; with fewer than two arguments amount keeps
            // the double default 0.0 and the other fields stay null.
            if (params != null && params.length >= 2) {
                this.sessionId = UserInfo.mSessionId;
                this.account = params[0];
                // A null amount becomes 0.00, while "12.50" parses to 12.5 and is unboxed into the
                // primitive field; a string Double.valueOf cannot parse throws instead.
                this.amount = params[1] == null ? 0.00 : Double.valueOf(params[1]);
                this.deviceType = "2";
            }
        }
    }
}

/*
 * Requests a validate code for an account name, sending it together with the current session id
 * and returning the reply wrapped in ResponseData. doAction builds a fresh HttpConnUtil, attaches
 * a GetCodeNoPhoneInfo holder, posts to a fixed server action, and returns the body only for a 2xx
 * status. Timeouts and NetworkErrorException return ResponseVo constants; any other IO failure or
 * non-2xx status falls through to null. The session id comes from static UserInfo state, read when
 * doAction builds the holder.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class GetCodeNoPhoneTask extends BaseAsyncTask {

    public GetCodeNoPhoneTask(Context context) {
        super(context);
    }

    public GetCodeNoPhoneTask(Context context,
            AsyncTaskManagerListener manageListener) {
        super(context, manageListener);
    }

    public GetCodeNoPhoneTask(Context context, String progressTitle,
            boolean cancelFlag) {
        super(context, progressTitle, cancelFlag);
    }

    public GetCodeNoPhoneTask(Context context, String progressTitle,
            AsyncTaskManagerListener manageListener) {
        super(context, progressTitle, manageListener);
    }

    public GetCodeNoPhoneTask(Context context, String progressTitle,
            boolean cancelFlag, AsyncTaskManagerListener manageListener) {
        super(context, progressTitle, cancelFlag, manageListener);
    }

    public GetCodeNoPhoneTask(Context context, String progressTitle) {
        super(context, progressTitle);
    }

    @Override
    protected ResponseData doAction(String... params) {
        // No params check here: an empty array still posts a request, with both holder fields left
        // null.
        super.mHttpConnUtil = new HttpConnUtil(mContext);
        super.mHttpConnUtil.putParam(new GetCodeNoPhoneInfo(params));
        try {
            super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/login!getValidateCodeAndUserMobile.action");
            int code = super.mHttpConnUtil.getStatusCode();
            // A 200–299 status returns the body at once; any other code skips down to the final
            // null.
            if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
                return new ResponseData(super.mHttpConnUtil.getResponseData());
            }
        } catch (SocketTimeoutException e) {
            // Caught before IOException, its supertype, so a timeout returns NETWORK_TIMEOUT
            // instead of null.
            return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            return new ResponseData(ResponseVo.NETWORK_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached on a non-2xx status or after a logged ClientProtocolException or IOException.
        return null;
    }

    private class GetCodeNoPhoneInfo {
        private String sessionId;
        private String account;//账户名

        public GetCodeNoPhoneInfo(String... params) {
            if (params != null && params.length >= 1) {
                // Read from shared static state at construction, so the value sent is whatever
                // session is current when doAction runs.
                sessionId = UserInfo.mSessionId;

                account = params[0];
            }
        }
    }

}

/*
 * Fetches a URL's body as text on a pool of five worker threads and hands it to a listener on the
 * handler's thread. execute queues a job that calls WebUtil.get, wraps the result in a Bundle
 * (null when any exception was thrown) and posts it with the listener; the handler calls back and
 * then shuts the pool down through destory. execute builds a new pool when it finds the old one
 * shut down, so a pool lives from a request until the next delivered callback.
 */
package com.garvabex.update.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AAjax {
    private static String TAG = "AAjax";

    private static final String KEY = "KEY";

    private static final int THREAD_COUNT = 5;

    /**
     * Replaced by execute after destory has shut it down; execute and destory are both static
     * synchronized, so the shutdown check and the swap do not interleave.
     */
    private static Executor worker = Executors.newFixedThreadPool(THREAD_COUNT);

    /**
     * Created without a Looper argument, so it runs on the thread that initializes this class;
     * callBack receives the whole Bundle, with the text under KEY, not the string itself.
     */
    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TaskListener listener = (TaskListener) msg.obj;
            Bundle result = msg.getData();
            if (listener != null)
                listener.callBack(result);
            destory();
        }
    };

    public static synchronized void execute(final String url, final TaskListener listener) {
        if (((ExecutorService) worker).isShutdown()) {
            worker = Executors.newFixedThreadPool(THREAD_COUNT);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = WebUtil.get(url);
                } catch (Exception e) {
                    if (e != null && e.getMessage() != null) {
                        Log.e(TAG, e.getMessage());
                    }
                }
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putSerializable(KEY, result);
                msg.setData(data);
                msg.obj = listener;
                handler.sendMessage(msg);
            }
        });
    }

    public static class WebUtil {
        public static String get(String url) throws Exception {
            StringBuffer versionFileStr = new StringBuffer("");
            URL versionFileURL = new URL(url);
            URLConnection conn = versionFileURL.openConnection();
            // Connecting may take up to 10 seconds and each read up to 5; a timeout surfaces as an
            // exception, which execute turns into a null result.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(5 * 1000);
            InputStream is = null;
            try {
                conn.connect();
                is = conn.getInputStream();
                if (is == null) {
                    throw new RuntimeException("下载数据失败");
                }
                // The body is always decoded as GBK, whatever charset the server declares.
                InputStreamReader reader = new InputStreamReader(is, "GBK");
                char[] buf = new char[1024];
                int len;
                while ((len = reader.read(buf)) != -1) {
                    versionFileStr.append(buf, 0, len);
                }
                return versionFileStr.toString();
            } finally {
                if (is != null) {
                    is.close();
                }
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            }
        }
    }

    /**
     * shutdown lets jobs already queued run to the end but refuses new ones until execute creates
     * a fresh pool.
     */
    private static synchronized void destory() {
        if (worker != null && worker instanceof ExecutorService) {
            ExecutorService es = (ExecutorService) worker;
            if (!es.isShutdown()) {
                es.shutdown();
            }
        }
    }

    public static interface TaskListener {
        void callBack(Object result);
    }
}

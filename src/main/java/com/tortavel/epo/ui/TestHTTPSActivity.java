/*
 * Test screen with one button. Each click builds an ATestTask that shows a progress message and
 * runs with a fixed user name and the MD5 form of a fixed string. Its listener's finished and
 * cancelled callbacks have empty bodies.
 */
package com.tortavel.epo.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tortavel.epo.R;
import com.tortavel.epo.task.ATestTask;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.until.Md5Util;

public class TestHTTPSActivity extends Activity  {

    Button button;

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_https);
        button = (Button)findViewById(R.id.button_https);
        button.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               // A new task instance is created on every click, so repeated taps start independent
               // requests.
               new ATestTask(TestHTTPSActivity.this, "正在发送请求", new BaseAsyncTask.AsyncTaskManagerListener() {
                   public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {

                   }
                   public void onLoadCanceled(Context context) { }
               }).execute("testuser", Md5Util.strToMd5("1").toString());
           }
        });
    }
}

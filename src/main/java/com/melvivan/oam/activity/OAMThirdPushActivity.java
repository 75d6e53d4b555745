/*
 * Shows messages pushed by third-party apps in a list without a title bar. onCreate starts a task
 * that shows a loading panel and fetches the list in the background, then confirms that same list
 * before it is displayed. Afterward the list view is shown, and the screen closes if the list
 * comes back empty. The close button also finishes the activity.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvivan.android.bean.ThirdPushContent;
import com.melvivan.android.managment.AnnouncementManagement;
import com.melvivan.android.widget.OAMPushMsgAdapter;
import com.melvivan.oam.R;

import java.util.List;

/**
 * 第三方应用推送过来的消息
 */
public class OAMThirdPushActivity extends Activity implements View.OnClickListener {

    private ListView msgListView;
    private LinearLayout loading;
    private ImageButton pushClose;

    private OAMPushMsgAdapter adapter;
    private List<ThirdPushContent> pushMsgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because requesting a window feature after
        // content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.push_msg_list_layout);

        msgListView = (ListView) findViewById(R.id.push_msg_list);
        loading = (LinearLayout) findViewById(R.id.progress_bar_layout);
        pushClose = (ImageButton) findViewById(R.id.push_close);
        pushClose.setOnClickListener(this);
        LoadingDataAsyncTask loadTask = new LoadingDataAsyncTask();
        loadTask.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.push_close) {
            finish();
        }
    }

    private class LoadingDataAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            msgListView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            pushMsgList = AnnouncementManagement.getInstance().getThirdPushList(
                    OAMThirdPushActivity.this.getApplicationContext());
            AnnouncementManagement.getInstance().confirmPushMsg(
                    OAMThirdPushActivity.this.getApplicationContext(), pushMsgList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loading.setVisibility(View.GONE);
            msgListView.setVisibility(View.VISIBLE);
            // A null list leaves an empty list view on screen, an empty list closes the screen,
            // and any other list is bound to a new adapter.
            if (pushMsgList != null) {
                if (pushMsgList.size() > 0) {
                    adapter = new OAMPushMsgAdapter(OAMThirdPushActivity.this.getApplicationContext(),
                            pushMsgList);
                    msgListView.setAdapter(adapter);
                } else {
                    finish();
                }
            }
        }
    }
}

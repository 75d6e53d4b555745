/*
 * Shows a home dashboard with a health score, alarm counts by level and up to three followed
 * items. It refreshes on each resume and then every five minutes while visible. onStart arms a
 * daemon Timer whose task only posts a message to a main-thread Handler, which calls doReflash,
 * and onStop cancels it. Each refresh starts three AsyncTasks that load data in the background and
 * fill their own views in onPostExecute. Tapping an item loads its chart data and opens a line
 * chart, and a long press offers to remove it from the home page and then refreshes.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.android.bean.AlarmInfoOutline;
import com.melvivan.android.bean.AlarmLevelBean;
import com.melvivan.android.bean.ChannelChartDataBean;
import com.melvivan.android.bean.MyAttationItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.ChartManagement;
import com.melvivan.android.managment.HealthAlarmManagement;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;
import com.melvivan.oam.utils.SharedPrefrenceUtils;
import com.melvivan.oam.utils.Starter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OAMTabHomeNewActivity extends Activity{

    private TextView mTvScore;
    private TextView mTvWarnTotal;
    private TextView mTvUrgentWarn;
    private TextView mTvImportantWarn;
    private TextView mTvNormalWarn;
    private LinearLayout container,llRestored;
    private LinearLayout llContainer;
    /**
     * Both beans are assigned on worker threads by HealthyTask and AlarmInfoTask, and each task
     * also returns its value. The views are filled from that returned value.
     */
    private AlarmLevelBean albean ;//系统报警详情
    private AlarmInfoOutline aobean ;//系统报警概览
    /**
     * This is the message code the timer posts to handler. The five-minute period itself comes
     * from the schedule call in onStart.
     */
    private static final int FLAG_MANU_ONREFLASH_START = 2; //每隔5分钟刷新一次
    /**
     * Static, so one field is shared by every instance of this activity, and onStart replaces it
     * on each start.
     */
    private static Timer mTimer;
    private TimerTask mTimerTask;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_tab_fragment_one);

        initView();
        // Created without an explicit Looper in onCreate, so it is bound to the main thread.
        // handleMessage, doReflash and the AsyncTask.execute calls all run there. onCreate
        // precedes onStart, so the handler exists before the timer can fire.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FLAG_MANU_ONREFLASH_START:
                        doReflash();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The task runs on the Timer's own background thread, so it only posts a message instead
        // of touching views or starting tasks itself.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(FLAG_MANU_ONREFLASH_START);
            }
        };
        mTimer = new Timer(true);
        // The first run comes after 5000 ms and then one every 300000 ms (5 minutes). Together
        // with onResume's refresh, resuming reloads once at once and again about five seconds
        // later.
        mTimer.schedule(mTimerTask, 5000, 300000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The Timer is cancelled with its task, so its thread ends. A new Timer and task are
        // created on the next onStart.
        mTimerTask.cancel();
        mTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The nav bar belongs to the parent activity that hosts this tab, so its title is reset on
        // each resume to show this tab's name.
        OAMNavBar navBar = (OAMNavBar) this.getParent().findViewById(R.id.navbar);
        navBar.setNavBarTitle(R.string.tab_home);
        doReflash();
    }

    public void doReflash() {
        getData();
    }

    /**
     * The three tasks are independent and each fills separate views, so the order in which they
     * finish doesn't matter. getData is also called after removing a followed item.
     */
    private void getData() {
        HealthyTask task = new HealthyTask();
        task.execute();
        AlarmInfoTask aaTask = new AlarmInfoTask();
        aaTask.execute();
        FavTask favTask = new FavTask();
        favTask.execute();
    }

    private void initView() {
        mTvScore = (TextView) findViewById(R.id.tvScore);
        mTvWarnTotal = (TextView) findViewById(R.id.tvWarnTotal);
        mTvUrgentWarn = (TextView) findViewById(R.id.tvUrgentWarn);
        mTvImportantWarn = (TextView) findViewById(R.id.tvImportantWarn);
        mTvNormalWarn = (TextView) findViewById(R.id.tvNormalWarn);

        container = (LinearLayout) findViewById(R.id.container);
        llContainer = (LinearLayout) findViewById(R.id.llContainer);
        llRestored = (LinearLayout) findViewById(R.id.llRestored);
        // Tapping this section opens OAMTabActivity with TAB_NAME set to "alarm".
        llRestored.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OAMTabHomeNewActivity.this, OAMTabActivity.class);
                intent.putExtra("TAB_NAME", "alarm");
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the followed-item list from shared preferences off the main thread and hands it to
     * fillDevice.
     */
    public class FavTask extends AsyncTask<Void, Void, List<MyAttationItemBean>> {

        @Override
        protected List<MyAttationItemBean> doInBackground(Void... voids) {
            return SharedPrefrenceUtils.getInstance().getMyAttentionItemList(OAMTabHomeNewActivity.this);
        }

        @Override
        protected void onPostExecute(List<MyAttationItemBean> itemList) {
            super.onPostExecute(itemList);
            fillDevice(itemList);
        }
    }

    private void fillDevice(List<MyAttationItemBean> lists) {
        // Clearing first keeps repeated refreshes from stacking duplicate rows. Only indices 0 to
        // 2 get a row, so a list of five items shows its first three.
        llContainer.removeAllViews();
        for (int i = 0; i < lists.size(); i++) {
            if ( i < 3 ) {
                llContainer.addView(getItem(lists.get(i)));
            }
        }
    }

    private View getItem(final MyAttationItemBean item) {
        // The row is inflated with no parent, so its root layout params are dropped. They are set
        // by hand at the end of this method.
        View convertView = LayoutInflater.from(this).inflate(R.layout.home_attention_item, null);
        RelativeLayout itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_ly);

        TextView stationName = (TextView) convertView.findViewById(R.id.station_name);
        ProgressBar reflash = (ProgressBar) convertView.findViewById(R.id.reflash_pb);
        ImageButton attationOn = (ImageButton) convertView.findViewById(R.id.attation_button_on);
        ImageButton attationOff = (ImageButton) convertView.findViewById(R.id.attation_button_off);
        TextView stationValue = (TextView) convertView.findViewById(R.id.station_value);
        View alarmSign = convertView.findViewById(R.id.alarm_sign);
        ImageView dataType = (ImageView) convertView.findViewById(R.id.data_type);
        ImageView starFav = (ImageView) convertView.findViewById(R.id.fav);
        // The follow buttons are removed from layout and the star is hidden but keeps its space,
        // so home rows show neither.
        attationOff.setVisibility(View.GONE);
        attationOn.setVisibility(View.GONE);
        starFav.setVisibility(View.INVISIBLE);
        stationName.setText(item.getStationName());
        // The parts are concatenated with no separator, so the name, value and unit run together.
        stationValue.setText(item.getPathName() + item.getPathValue() + item.getUnit());
        attationOff.setTag(item.getPathId());
        attationOn.setTag(item.getPathId());
        // set up the alarm sign
        if (item.getAlarmLevel() == 0) {
            alarmSign.setBackgroundResource(R.drawable.alarm_on_ui5);
            alarmSign.setVisibility(View.VISIBLE);
        } else if (item.getAlarmLevel() == 1) {
            alarmSign.setBackgroundResource(R.drawable.alarm_on_ui2);
            alarmSign.setVisibility(View.VISIBLE);
        } else if (item.getAlarmLevel() == 2) {
            alarmSign.setBackgroundResource(R.drawable.alarm_on_ui3);
            alarmSign.setVisibility(View.VISIBLE);
        } else if (item.getAlarmLevel() == 3) {
            alarmSign.setBackgroundResource(R.drawable.alarm_on_ui4);
            alarmSign.setVisibility(View.VISIBLE);
        } else {
            alarmSign.setVisibility(View.INVISIBLE);
        }

        // Element codes below 1, or not found in ELEMENT_TYPE_MAP, fall back to the unknow_new
        // icon.
        if (item.getElement() >= 1) {
            Integer ele = Constants.ELEMENT_TYPE_MAP.get(item.getElement());
            if (ele != null) {
                dataType.setImageResource(ele);
            } else {
                dataType.setImageResource(R.drawable.unknow_new);
            }
        } else {
            dataType.setImageResource(R.drawable.unknow_new);
        }

        convertView.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
        // The path id is passed as the task's ipch, which selects the chart series to load.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 开始加载图表
                LoadingChannleChartDataAsyncTask task = new LoadingChannleChartDataAsyncTask(item.getStationName(),
                        item.getPathId(), item.getPathName());
                task.execute();
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                new AlertDialog.Builder(OAMTabHomeNewActivity.this).setPositiveButton(getApplicationContext().getResources().getString(R.string.certain),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // After the item is removed, getData reloads all three panels, so
                                // the row disappears once FavTask finishes.
                                SharedPrefrenceUtils.getInstance().removeAttention(OAMTabHomeNewActivity.this, item);
                                getData();
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getApplicationContext().getResources().getString(R.string.back),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_info).setMessage(
                        R.string.remove_from_homepage).create().show();
                // Returning true consumes the long press, so the row's click listener doesn't also
                // start a chart load.
                return true;
            }
        });
        // Gives the row full width and wrapped height, with a 10-pixel bottom margin as the gap
        // between rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,10);
        convertView.setLayoutParams(params);
        return convertView;
    }
    /**
     * Loads the chart series for one path in the background and opens a line chart, or shows a
     * toast when there is no data.
     */
    private class LoadingChannleChartDataAsyncTask extends AsyncTask<Void, Void, ArrayList<ChannelChartDataBean>> {
        private String ipch;
        private String stationName;
        private String pathName;

        public LoadingChannleChartDataAsyncTask(String stationName, String ipch, String pathName) {
            this.stationName = stationName;
            this.ipch = ipch;
            this.pathName = pathName;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public ArrayList<ChannelChartDataBean> doInBackground(Void... voids) {
            ArrayList<ChannelChartDataBean> chartList = ChartManagement.getInstance().getChartData(
                    getApplicationContext(), ipch);
            return chartList;
        }

        @Override
        protected void onPostExecute(ArrayList<ChannelChartDataBean> result) {
            // A null or empty result takes the else branch and shows the no_data toast instead of
            // a chart.
            if (result != null && result.size() > 0) {
                Date[] xDatas = new Date[result.size()];
                double[] yDatas = new double[result.size()];
                int i = 0;
                double yMin = 0;
                double yMax = 0;
                for (ChannelChartDataBean item : result) {
                    xDatas[i] = item.getTime();
                    yDatas[i] = item.getValue();
                    // The minimum and maximum are seeded from the first value rather than zero, so
                    // all-negative or all-positive data get true bounds. For values 5, 2, 9, step
                    // 0 sets both to 5, step 1 lowers yMin to 2 and step 2 raises yMax to 9.
                    if ( i== 0) {
                        yMin = item.getValue();
                        yMax = item.getValue();
                    } else {
                        if (yMin > item.getValue()) {
                            yMin = item.getValue();
                        }
                        if (item.getValue() > yMax) {
                            yMax = item.getValue();
                        }
                    }
                    i++;
                }
                // Passes the full result list along with the bounds, which are narrowed to float.
                Starter.startLineChart(OAMTabHomeNewActivity.this, stationName, pathName,
                        result, (float) yMin, (float) yMax);
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class AlarmInfoTask extends AsyncTask<Void, Void, AlarmInfoOutline> {
        @Override
        protected AlarmInfoOutline doInBackground(Void... params) {
            // The outline is stored in aobean and also returned, and onPostExecute fills the four
            // count views from the returned value.
            aobean = HealthAlarmManagement.getInstance().getSystemAlarmOutline(
                    OAMTabHomeNewActivity.this);
            return aobean;
        }

        @Override
        protected void onPostExecute(AlarmInfoOutline aBean) {
            super.onPostExecute(aBean);
            fillAlarmInfo(aBean);
        }
    }

    public class HealthyTask extends AsyncTask<Void, Void, AlarmLevelBean> {
        @Override
        protected AlarmLevelBean doInBackground(Void... params) {
            // On failure the exception is printed and albean keeps its previous value, which is
            // null before the first success, and that value is returned.
            try {
                albean = HealthAlarmManagement.getInstance().getSystemHealthLevel(
                        OAMTabHomeNewActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return albean;
        }

        @Override
        protected void onPostExecute(AlarmLevelBean result) {
            super.onPostExecute(result);
            // A result that makes fillAlarm throw, such as null, is caught here, and the score
            // view keeps its previous text.
            try {
                fillAlarm(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void fillAlarmInfo(AlarmInfoOutline result) {
        // Appending "" turns each count into text for display.
        mTvUrgentWarn.setText(result.getUrgent()+"");
        mTvImportantWarn.setText(result.getMajor()+"");
        mTvNormalWarn.setText(result.getNormal()+"");
        mTvWarnTotal.setText(result.getOverview()+"");
    }

    private void fillAlarm(AlarmLevelBean result) {
        // The score is 100 minus the reported level value, so a value of 15 shows "85".
        mTvScore.setText((100 - result.getValue())+"");
    }

}

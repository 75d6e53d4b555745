/*
 * Runs the More tab, a menu whose entries each open another activity, plus a dialog for picking a
 * chart type. In onCreate it registers for GPS updates when fine-location permission is already
 * held, and it asks for camera permission if that is missing. Each location fix is stored in
 * currentlocation, then an AsyncTask reverse-geocodes it off the main thread and uploads latitude,
 * longitude and address. Tapping the chart entry stores the dialog in a field so the menu listener
 * can dismiss it after launching PieChartActivity.
 */
package com.melvivan.oam.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melvivan.android.managment.GPSLocationManagement;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * OAM更多页面
 */
public class OAMTabMoreActivity extends Activity implements View.OnClickListener {
    private LinearLayout accessSearch;
    private LinearLayout announcement;
    private LinearLayout uploadPhoto;
    private LinearLayout chartShow;
    private LinearLayout setting;
    private LinearLayout aboutUs;
    private LinearLayout scan;
    /**
     * Written by the location callback and read by UpdateLocationAsyncTask on a background thread.
     */
    private Location currentlocation;
    /**
     * Static, so it is shared across instances. When geocoding throws IOException it keeps the
     * previous address, and that older value is uploaded.
     */
    private static String address;
    private ProgressBar gplacesPb;
    private ImageView gplacesSubmenuImg;
    private LayoutInflater inflater;
    private List<String> menuContent;
    private AlertDialog dialog;
    private LocationManager locationManager;
    private GeoUpdateHandler geoUpdateHandler;
    /**
     * This is the message code the handler checks in handleMessage.
     */
    private int LOCATION_START = 1;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_main_tab_fragment_five);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //广播公告
        announcement = (LinearLayout) this.findViewById(R.id.announcement_function);
        announcement.setOnClickListener(this);
        //上传图片
        uploadPhoto = (LinearLayout) this.findViewById(R.id.upload_photo);
        uploadPhoto.setOnClickListener(this);
        
        //调岸搜索
        accessSearch = (LinearLayout) this.findViewById(R.id.access_search);
        accessSearch.setOnClickListener(this);
        //图表查看
        chartShow = (LinearLayout) this.findViewById(R.id.chart_show);
        chartShow.setOnClickListener(this);
        //系统设置
        setting = (LinearLayout) this.findViewById(R.id.setting);
        setting.setOnClickListener(this);
        //关于监视
        aboutUs = (LinearLayout) this.findViewById(R.id.aboutUs);
        aboutUs.setOnClickListener(this);
        //二维码scan功能
        scan = (LinearLayout) this.findViewById(R.id.scan);
        scan.setOnClickListener(this);
        geoUpdateHandler = new GeoUpdateHandler();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested only if fine-location permission was already granted when the
        // activity was created, and this code makes no request for it. The arguments ask for a fix
        // at most every 60 s (60 * 1000 ms) or 100 m.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60 * 1000, 100, geoUpdateHandler);
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LOCATION_START) {
                    // gplacesPb and gplacesSubmenuImg are never assigned, so handling this message
                    // would throw.
                    gplacesPb.setVisibility(View.VISIBLE);
                    gplacesSubmenuImg.setVisibility(View.GONE);
                }
            }
        };
        // 动态向用户获取摄像头的使用权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i("TEST", "Granted");
        }
        else{
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        OAMNavBar navBar = (OAMNavBar) this.getParent().findViewById(R.id.navbar);
        navBar.setNavBarTitle(R.string.tab_more);
    }

    @Override
    public void onClick(View v) {
        // A single Intent is reused, and each branch sets its own target class. The chart entry
        // instead opens a list dialog and never uses this Intent.
        Intent intent = new Intent();
        if (v.getId() == R.id.announcement_function) {
            intent.setClass(this, OAMAnnouncementActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.upload_photo){
            intent.setClass(this, OAMPhotoActivity.class);
            startActivity(intent);
        } 
        else if (v.getId() == R.id.access_search) {
            intent.setClass(this, OAMAccessSearchActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.scan) {
            intent.setClass(this, MyCaptureActivity.class);
            startActivity(intent);
        }
        else if (v.getId() == R.id.chart_show) {
            View menulayout = LayoutInflater.from(
                    OAMTabMoreActivity.this.getApplicationContext()).inflate(R.layout.pic_select_menu,
                            null);
            ListView listview = (ListView) menulayout.findViewById(R.id.img_menu_listview);
            listview.setOnItemClickListener(new MenuItemListener());
            listview.setAdapter(new ArrayAdapter<String>(
                    OAMTabMoreActivity.this.getApplicationContext(),
                    android.R.layout.simple_expandable_list_item_1, getMenuData()));
            // Kept in a field so MenuItemListener can dismiss it after starting the chart screen.
            dialog = new AlertDialog.Builder(OAMTabMoreActivity.this). setTitle(R.string.setting).setView(menulayout).create();
            dialog.show();
        } else if (v.getId() == R.id.setting) {
            intent.setClass(this, OAMSettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.aboutUs) {
            intent.setClass(this, AboutUsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The order matters: item 0 is "by station" and item 1 is "by element", matching the
     * BY_STATION and BY_ELEMENT values in MenuItemListener.
     */
    private List<String> getMenuData() {
        menuContent = new ArrayList<String>();
        menuContent.add(getString(R.string.chart_menu_item1));
        menuContent.add(getString(R.string.chart_menu_item2));
        return menuContent;
    }

    private class MenuItemListener implements AdapterView.OnItemClickListener {
        final int BY_STATION = 0;
        final int BY_ELEMENT = 1;
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent();
            intent.setClass(OAMTabMoreActivity.this.getApplicationContext(), PieChartActivity.class);
            // ArrayAdapter reports each item's position as its id, so id is 0 or 1 here. That
            // picks the chart_menu extra that PieChartActivity receives.
            if (id == BY_STATION) {
                intent.putExtra("chart_menu", "chart_menu_by_station");
            } else if(id == BY_ELEMENT){
                intent.putExtra("chart_menu", "chart_menu_by_element");
            }
            OAMTabMoreActivity.this.startActivity(intent);
            dialog.dismiss();
            
        }
        
    }

    /**
     * Only onLocationChanged does anything, and the provider-state callbacks are left empty.
     */
    private class GeoUpdateHandler implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            currentlocation = location;
            // A new task is made for each fix because an AsyncTask instance can be executed only
            // once.
            UpdateLocationAsyncTask updateLocationTask = new UpdateLocationAsyncTask();
            updateLocationTask.execute();
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Runs on the background thread, because Geocoder lookups block. It asks for at most one
     * result and uses that result's first address line, or null if none comes back. The upload
     * happens whether or not the lookup succeeded.
     */
    private void updateLocation() {
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(currentlocation.getLatitude(), currentlocation.getLongitude(), 1);
            address = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            Log.d("OAMTabMoreActivity", "no address: " + e.getMessage());
        }
        GPSLocationManagement.getInstance().uploadGPSInfo(this, String.valueOf(currentlocation.getLatitude()),
                String.valueOf(currentlocation.getLongitude()), address);
    }

    private class UpdateLocationAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            updateLocation();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}

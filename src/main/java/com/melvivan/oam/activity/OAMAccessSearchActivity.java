/*
 * A search form that collects a date-time range, a user name and a door name, and passes them as
 * strings to OAMAccessSearchResultActivity. The date and time fields start at today 08:00 and
 * today 20:00. They are edited through picker dialogs whose listeners write zero-padded text back
 * into the fields, and reset buttons restore those defaults or clear the name fields. Tapping the
 * user or door field runs a background task that fetches a name list behind a loading dialog, then
 * offers a single-choice list whose confirmed entry fills the field. The search button joins each
 * date and time with ":00" seconds before starting the result screen.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melvivan.android.managment.AccessManagement;
import com.melvivan.android.managment.UserManagement;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description Access search page
 * @File OAMAccessSearchActivity.java
 */
public class OAMAccessSearchActivity extends Activity implements OnClickListener{
    
    // start_date
    private EditText startDate ;
    
    // end_date
    private EditText endDate ;
    
    /**
     * Start time as "HH:mm" text; it defaults to "08:00" and is later joined with startDate into
     * the start_date extra.
     */
    private EditText startTime ;
    
    /**
     * End time as "HH:mm" text; it defaults to "20:00" and is joined with endDate into the
     * end_date extra.
     */
    private EditText endTime ;
    
    // username
    private EditText userName ;
    
    // door name
    private EditText doorName ;
    
    // start date dismiss
    private ImageButton dismissStartTime ;
    
    // end date dismiss
    private ImageButton dismissEndTime ;
    
    // username dismiss
    private ImageButton dismissUserName ;
    
    // door name dismiss
    private ImageButton dismissDoorName ;
    
    // access search
    private Button accessSearch ;
    
    /**
     * Builds the loading view for both name-fetch dialogs; it is set in onCreate before any field
     * listener can run.
     */
    private LayoutInflater inflater ;
    
    // date format
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd") ;
    
    // date picker
    private DatePickerDialog  startDatePickDialog;//日期选择器
    
    /**
     * Built once in onCreate and shown again on every tap of the end date field, rather than
     * created per tap.
     */
    private DatePickerDialog  endDatePickDialog;//日期选择器
    
    // time picker
    private TimePickerDialog startTimePickDialog;//时间选择器
    
    /**
     * Opens in 24-hour mode, matching the "HH:mm" text that TimeSetListener writes.
     */
    private TimePickerDialog endTimePickDialog;//时间选择器
    
    // user name array
    private String[] userNameArray ;
    
    // door name array
    private String[] doorNameArray ;
    
    /**
     * Defaults are written first and the views looked up before any listener is attached, because
     * every listener and picker below refers to these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.access_search);
        
        startDate  = (EditText) findViewById(R.id.start_date) ;
        // The text uses the same yyyy-MM-dd shape that DateSetListener writes, so default and
        // picked values reach the result screen in one layout.
        startDate.setText(format.format(new Date())) ;
        startTime = (EditText) findViewById(R.id.start_time) ;
        startTime.setText("08:00");
        
        endDate = (EditText) findViewById(R.id.end_date) ;
        endDate.setText(format.format(new Date())) ;
        endTime = (EditText) findViewById(R.id.end_time) ;
        endTime.setText("20:00");
        
        dismissStartTime = (ImageButton) findViewById(R.id.dismiss_start) ;
        dismissEndTime = (ImageButton) findViewById(R.id.dismiss_end) ;
        userName = (EditText) findViewById(R.id.username) ;
        doorName = (EditText) findViewById(R.id.doorname) ;
        
        dismissUserName = (ImageButton) findViewById(R.id.dismiss_user) ;
        dismissDoorName = (ImageButton) findViewById(R.id.dismiss_door) ;
        
        accessSearch = (Button) findViewById(R.id.access_search) ;
        accessSearch.setOnClickListener(this) ;
        
        inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        
        // A single Calendar snapshot seeds all four pickers, so they open at the moment the screen
        // was created, not at the text currently in the fields.
        Calendar calendar = Calendar.getInstance();
        DateSetListener startDatesetListener = new DateSetListener(startDate);
        TimeSetListener startTimesetListener = new TimeSetListener(startTime);
        DateSetListener endDatesetListener = new DateSetListener(endDate);
        TimeSetListener endTimesetListener = new TimeSetListener(endTime);
        
        // Reset writes back exactly the defaults set above; if one default changes, both places
        // must change together.
        dismissStartTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDate.setText(format.format(new Date())) ;
                startTime.setText("08:00");
            }
        });
        dismissEndTime .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                endDate.setText(format.format(new Date())) ;
                endTime.setText("20:00");
            }
        });
        // Clearing the field sends an empty user_name to the result screen.
        dismissUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userName.setText("");
            }
        });
        dismissDoorName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doorName.setText("");
            }
        });
        // pickers start at the current date and time
        startDatePickDialog = new DatePickerDialog(this
                , startDatesetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH));
        startTimePickDialog = new TimePickerDialog(this,
                startTimesetListener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        endDatePickDialog = new DatePickerDialog(this
                , endDatesetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH));
        endTimePickDialog = new TimePickerDialog(this,
                endTimesetListener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        
        startDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startDatePickDialog.show();
            }
        });
        
        startTime.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startTimePickDialog.show();
            }
            
        });
        
        endDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                endDatePickDialog.show();
            }
        });
        
        endTime.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                endTimePickDialog.show();
            }
            
        });
        
        userName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a fresh task instance, so its loading dialog and selection state
                // belong to that tap only.
                new AsyncTask<Void, Void, List<String>>(){
                    
                    // Created in onPreExecute on the UI thread and closed in onPostExecute once
                    // the list arrives.
                    AlertDialog dialog = null ;
                    
                    // Holds the last row tapped in the choice list; it stays null when the user
                    // confirms the preselected row without tapping.
                    String selectName = null ;
                    
                    @Override
                    protected void onPreExecute() {
                        View view = inflater.inflate(R.layout.loading, null);
                        view.findViewById(R.id.progress_bar_layout).setVisibility(View.VISIBLE) ;
                        dialog = new AlertDialog.Builder(OAMAccessSearchActivity.this).setView(view).create() ;
                        dialog.show() ;
                    }

                    @Override
                    protected List<String> doInBackground(Void... arg0) {
                        // Runs off the UI thread; its list decides between the choice dialog and
                        // the no-data toast.
                        return UserManagement.getInstance().getContractUserName(getApplicationContext()) ;
                    }

                    @Override
                    protected void onPostExecute(List<String> userNameList) {
                        // a screen left or turned meanwhile has no window for these dialogs
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // The loading dialog is closed before the choice list or the toast is shown,
                        // so it never stays over them.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // A null list and an empty list both take the toast branch and leave the
                        // field text unchanged.
                        if (userNameList != null && userNameList.size() > 0) {
                            // Copied into a String array because the choice list takes an array,
                            // and kept in a field so both click handlers can index it.
                            Object[] objects = userNameList.toArray() ;
                            userNameArray = new String[objects.length] ;
                            for (int i = 0; i < objects.length; i++) {
                                userNameArray[i] = (String) objects[i] ;
                            }
                            
                            // Row 0 is shown as checked while selectName is still null, which is
                            // why the positive button needs its fallback.
                            final AlertDialog alertDialog = new AlertDialog.Builder(OAMAccessSearchActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(R.string.user_name)
                                .setSingleChoiceItems(userNameArray, 0, 
                                        new DialogInterface.OnClickListener() {
                                    
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // which is the tapped row index into userNameArray.
                                        selectName = userNameArray[which] ;
                                        
                                    }
                                }).setPositiveButton(R.string.certain, 
                                        new DialogInterface.OnClickListener() {
                                    
                                    public void onClick(DialogInterface dialog, 
                                            int which) {
                                        // nothing chosen: fall back to the preselected first entry
                                        if ((selectName == null || selectName.trim().length() == 0)
                                                && userNameArray.length > 0) {
                                            selectName = userNameArray[0] ;
                                        }
                                        // With list ["a", "b"] and no row tapped, the fallback
                                        // sets selectName to "a" and the field shows "a", which
                                        // onClick later sends as user_name.
                                        userName.setText(selectName);
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog, so the field keeps its
                                    // previous name.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                                
                            alertDialog.show();
                        } else {
                            // Reached when the fetch returns null or no names.
                            Toast.makeText(getApplicationContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                    
                }.execute() ;
            }
            
        });
        
        doorName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flow as the user-name field, but the list comes from AccessManagement and
                // fills doorName.
                new AsyncTask<Void, Void, List<String>>(){
                    
                    AlertDialog dialog = null ;
                    
                    // Last tapped door row; null until a row is tapped, covered by the fallback in
                    // the positive button.
                    String selectDoor = null ;
                    
                    @Override
                    protected void onPreExecute() {
                        View view = inflater.inflate(R.layout.loading, null);
                        view.findViewById(R.id.progress_bar_layout).setVisibility(View.VISIBLE) ;
                        dialog = new AlertDialog.Builder(OAMAccessSearchActivity.this).setView(view).create() ;
                        dialog.show() ;
                    }

                    @Override
                    protected List<String> doInBackground(Void... arg0) {
                        // Runs off the UI thread; a null or empty result leads to the no-data
                        // toast.
                        return AccessManagement.getInstance().getDoorName(getApplicationContext()) ;
                    }

                    @Override
                    protected void onPostExecute(List<String> doorNameList) {
                        // Skips all dialog work when the screen is closing, because the loading
                        // and choice dialogs need a live window.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Null and empty results are treated alike and leave the field unchanged.
                        if (doorNameList != null && doorNameList.size() > 0) {
                            Object[] objects = doorNameList.toArray() ;
                            doorNameArray = new String[objects.length] ;
                            for (int i = 0; i < objects.length; i++) {
                                doorNameArray[i] = (String) objects[i] ;
                            }
                            
                            final AlertDialog alertDialog = new AlertDialog.Builder(OAMAccessSearchActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(R.string.door_name)
                                .setSingleChoiceItems(doorNameArray, 0, 
                                        new DialogInterface.OnClickListener() {
                                    
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // which indexes doorNameArray, the array the list was
                                        // built from.
                                        selectDoor = doorNameArray[which] ;
                                        
                                    }
                                }).setPositiveButton(R.string.certain, 
                                        new DialogInterface.OnClickListener() {
                                    
                                    public void onClick(DialogInterface dialog, 
                                            int which) {
                                        // nothing chosen: fall back to the preselected first entry
                                        if ((selectDoor == null || selectDoor.trim().length() == 0)
                                                && doorNameArray.length > 0) {
                                            selectDoor = doorNameArray[0] ;
                                        }
                                        // The confirmed name becomes the door_name extra on the
                                        // next search.
                                        doorName.setText(selectDoor);
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                                
                            alertDialog.show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                    
                }.execute() ;
            }
            
        });
        
    }
    
    /**
     * 日期监听
     * @Description: OAMAccessSearchActivity.java
     */
    private class DateSetListener implements OnDateSetListener {
        /**
         * The field this listener writes into; one instance each is bound to startDate and
         * endDate.
         */
        private EditText editText;
        
        public DateSetListener(EditText editText) {
            this.editText = editText;
        }
        
        /**
         * monthOfYear is zero-based, so 1 is added before padding; year Y with monthOfYear 2 and
         * dayOfMonth 5 gives "Y-03-05", matching the yyyy-MM-dd default.
         */
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            StringBuffer date = new StringBuffer().append(year).append("-")
                    .append((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1)
                            : (monthOfYear + 1));
            date.append("-").append(
                    (dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth);
            editText.setText(date.toString());
        }
    }
    
    /**
     * 时间监听
     * @Description: OAMAccessSearchActivity.java
     */
    private class TimeSetListener implements OnTimeSetListener {
        /**
         * The field this listener writes into; one instance each is bound to startTime and
         * endTime.
         */
        private EditText editText;
        
        public TimeSetListener(EditText editText) {
            this.editText = editText;
        }
        
        /**
         * Both parts are padded to two digits, so hour 8 and minute 5 give "08:05".
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            StringBuffer date = new StringBuffer().append(
                    hourOfDay < 10 ? "0" + hourOfDay : hourOfDay).append(":")
                    .append(minute < 10 ? "0" + minute : minute);
            editText.setText(date.toString());
        }
    }
    
    /**
     * Only the search button is registered with this listener; the other views use their own
     * anonymous listeners.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.access_search) {
            Intent intent = new Intent() ;
            intent.setClass(OAMAccessSearchActivity.this, OAMAccessSearchResultActivity.class) ;
            Bundle bundle = new Bundle() ;
            // Date, a space, "HH:mm" and ":00" give "yyyy-MM-dd 08:00:00" for the defaults, so the
            // time fields must hold hours and minutes only.
            bundle.putString("start_date", startDate.getText().toString() + " " + startTime.getText().toString()+":00") ;
            bundle.putString("end_date", endDate.getText().toString() + " " + endTime.getText().toString()+":00") ;
            bundle.putString("user_name", userName.getText().toString()) ;
            bundle.putString("door_name", doorName.getText().toString()) ;
            intent.putExtras(bundle) ;
            // The four extra keys must match those read in OAMAccessSearchResultActivity.onCreate.
            startActivity(intent) ;
        }
    }

    /**
     * The nav bar title is set again on every resume, not only once at creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        OAMNavBar navBar = (OAMNavBar) findViewById(R.id.navbar) ;
        navBar.setNavBarTitle(R.string.access) ;
    }
}

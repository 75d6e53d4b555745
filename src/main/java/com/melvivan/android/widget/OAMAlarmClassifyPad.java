/*
 * Custom LinearLayout that shows alarm counts per severity (total, urgent, major, common,
 * undefined) plus alarm and health level values, each in an OAMNumberTextSwitch. onFinishInflate
 * binds all child views by id, so the layout XML must supply them, and every other method relies
 * on that having run. fadeIn and fadeOut play per-block animations, making the severity blocks
 * visible before fading in and INVISIBLE after fading out. A refresh button and a progress bar
 * swap places through setProgressBarVisual, and the value setters forward integers to the matching
 * number switch.
 */
package com.melvivan.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melvivan.android.common.OAMAnimationListenerAdapter;
import com.melvivan.oam.R;

/**
 * Description: Responsible for alarm statistics control.
 * 
 */
public class OAMAlarmClassifyPad extends LinearLayout{
	/**
	 * Containers for the five severity blocks; these are the views fadeIn shows and fadeOut hides.
	 */
	private RelativeLayout totleAlarmRl,urgentAlarmRl,majorAlarmRl,commonAlarmRl,undefAlarmRl;
	/**
	 * Containers for the alarm and health level values; fadeIn animates them but fadeOut does not
	 * touch them.
	 */
	private RelativeLayout alarmLevel,healthLevel;
	private OAMNumberTextSwitch alarmValue,healthValue;
	private OAMNumberTextSwitch overviewAlarm,urgentAlarm,majorAlarm,normalAlarm,undefineAlarm;
	private ImageButton reflashIb;
	private ProgressBar rPb;
	/**
	 * Used when the pad is inflated from XML; child views are not available until onFinishInflate.
	 */
	@SuppressLint("NewApi")
	public OAMAlarmClassifyPad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A pad built with this constructor receives no onFinishInflate call, so its child fields are
	 * left unset.
	 */
	public OAMAlarmClassifyPad(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onFinishInflate() {
		// The superclass call comes first; the children can be found only once inflation of this
		// view's XML has finished.
		super.onFinishInflate();
		totleAlarmRl = (RelativeLayout) findViewById(R.id.totleAlarm);
		urgentAlarmRl = (RelativeLayout) findViewById(R.id.urgentAlarm);
		majorAlarmRl = (RelativeLayout) findViewById(R.id.majorAlarm);
		commonAlarmRl = (RelativeLayout) findViewById(R.id.commonAlarm);
		undefAlarmRl = (RelativeLayout) findViewById(R.id.undefAlarm);
		alarmLevel = (RelativeLayout) findViewById(R.id.alarm_level);
		healthLevel = (RelativeLayout) findViewById(R.id.health_level);
		reflashIb = (ImageButton) findViewById(R.id.reflash_ib);
		rPb = (ProgressBar) findViewById(R.id.reflash_pb);
		
		alarmValue = (OAMNumberTextSwitch) findViewById(R.id.alarm_value);
		healthValue = (OAMNumberTextSwitch) findViewById(R.id.health_value);
		overviewAlarm = (OAMNumberTextSwitch) findViewById(R.id.overview_value);
		// Each severity counter gets the same shadow arguments (1, 3, 5) but its own colour
		// resource.
		overviewAlarm.setShadowLayer(1, 3, 5, this.getResources().getColor(R.color.alarm_totle_alpha));
		urgentAlarm = (OAMNumberTextSwitch) findViewById(R.id.urgent_value);
		urgentAlarm.setShadowLayer(1, 3, 5, this.getResources().getColor(R.color.alarm_urgent_alpha));
		majorAlarm = (OAMNumberTextSwitch) findViewById(R.id.major_value);
		majorAlarm.setShadowLayer(1, 3, 5, this.getResources().getColor(R.color.alarm_major_alpha));
		normalAlarm = (OAMNumberTextSwitch) findViewById(R.id.normal_value);
		normalAlarm.setShadowLayer(1, 3, 5, this.getResources().getColor(R.color.alarm_common_alpha));
		undefineAlarm = (OAMNumberTextSwitch) findViewById(R.id.undef_value);
		undefineAlarm.setShadowLayer(1, 3, 5, this.getResources().getColor(R.color.alarm_undef_alpha));
	}
	
	/**
	 * Fade animation.
	 */
	public void fadeIn(){
		// Every severity block is made VISIBLE before its animation starts because fadeOut leaves
		// them INVISIBLE; each view gets its own freshly loaded Animation instance.
		Animation totleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.totle_alarm_fade_in);
		totleAlarmRl.setVisibility(VISIBLE);
		totleAlarmRl.startAnimation(totleAnimation);
		
		Animation ualarmAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ualarm_fade_in);
		// The level blocks are only animated, not made visible here, since nothing in this class
		// hides them.
		alarmLevel.startAnimation(ualarmAnimation);
		
		Animation ularmAnimation= AnimationUtils.loadAnimation(getContext(), R.anim.ualarm_fade_in);
		healthLevel.startAnimation(ularmAnimation);
		
		Animation uAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ualarm_fade_in);
		urgentAlarmRl.setVisibility(VISIBLE);
		urgentAlarmRl.startAnimation(uAnimation);
		
		Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.malarm_fade_in);
		majorAlarmRl.setVisibility(VISIBLE);
		majorAlarmRl.startAnimation(mAnimation);
		
		Animation cAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.calarm_fade_in);
		commonAlarmRl.setVisibility(VISIBLE);
		commonAlarmRl.startAnimation(cAnimation);
		
		Animation unAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.unalarm_fade_in);
		undefAlarmRl.setVisibility(VISIBLE);
		undefAlarmRl.startAnimation(unAnimation);
	}
	
	/**
	 * Fade animation.
	 */
	public void fadeOut(){
		Animation totleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.totle_alarm_fade_out);
		// An animation alone does not change visibility, so each listener sets its block INVISIBLE
		// when the fade ends; INVISIBLE keeps the block's layout space.
		totleAnimation.setAnimationListener(new OAMAnimationListenerAdapter(){
			
			@Override
			public void onAnimationEnd(Animation animation) {
				totleAlarmRl.setVisibility(INVISIBLE);
			}
			
		});
		totleAlarmRl.startAnimation(totleAnimation);
		
		Animation uAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ualarm_fade_out);
		uAnimation.setAnimationListener(new OAMAnimationListenerAdapter(){
			@Override
			public void onAnimationEnd(Animation animation) {
				urgentAlarmRl.setVisibility(INVISIBLE);
			}
		});
		urgentAlarmRl.startAnimation(uAnimation);
		
		Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.malarm_fade_out);
		mAnimation.setAnimationListener(new OAMAnimationListenerAdapter(){

			@Override
			public void onAnimationEnd(Animation animation) {
				majorAlarmRl.setVisibility(INVISIBLE);
			}
			
		});
		majorAlarmRl.startAnimation(mAnimation);
		
		Animation cAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.calarm_fade_out);
		cAnimation.setAnimationListener(new OAMAnimationListenerAdapter(){

			@Override
			public void onAnimationEnd(Animation animation) {
				commonAlarmRl.setVisibility(INVISIBLE);
			}
			
		});
		commonAlarmRl.startAnimation(cAnimation);
		
		// The undefined block uses the same fade-out resource as the common block.
		Animation unAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.calarm_fade_out);
		unAnimation.setAnimationListener(new OAMAnimationListenerAdapter(){

			@Override
			public void onAnimationEnd(Animation animation) {
				undefAlarmRl.setVisibility(INVISIBLE);
			}
			
		});
		undefAlarmRl.startAnimation(unAnimation);
	}
	
	/**
	 * Set the reflash status of this view.
	 * 
	 * @param status
	 */
	public void setProgressBarVisual(boolean status) {
		// true shows the progress bar and removes the button with GONE; false does the reverse, so
		// exactly one of the two is shown.
		if (status) {
			reflashIb.setVisibility(View.GONE);
			rPb.setVisibility(View.VISIBLE);
		}else {
			reflashIb.setVisibility(View.VISIBLE);
			rPb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @return the reflash image button.
	 */
	public ImageButton getReflashImageButton() {
		// Exposed so callers can attach the refresh click handling; this class registers no
		// listener on it.
		return reflashIb;
	}
	
	/**
	 * Set the alarm level value.
	 * 
	 * @param alarm
	 */
	public void setAlarmLevelValue(int alarm){
		// Values go straight to the number switch; how they are shown is left to
		// OAMNumberTextSwitch.setTextValue.
		alarmValue.setTextValue(alarm);
	}
	
	/**
	 * Set the health level value.
	 * 
	 * @param alarm
	 */
	public void setHealthLevelValue(int alarm){
		healthValue.setTextValue(alarm);
	}
	
	
	/**
	 * The five severity setters below follow the same pattern, each feeding one counter bound in
	 * onFinishInflate.
	 */
	public void setOverviewAlarmValue(int totleAlarm){
		overviewAlarm.setTextValue(totleAlarm);
	}
	
	public void setUrgentAlarmValue(int alarm){
		urgentAlarm.setTextValue(alarm);
	}
	
	public void setMajorAlarmValue(int alarm){
		majorAlarm.setTextValue(alarm);
	}
	
	public void setNormalAlarmValue(int alarm){
		normalAlarm.setTextValue(alarm);
	}
	
	public void setUndefAlarmValue(int alarm){
		undefineAlarm.setTextValue(alarm);
	}
	
}

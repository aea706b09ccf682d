/*
 * A compound date-time picker view that inflates a layout with five NumberPicker wheels for year,
 * month, day, hour and minute, and keeps the chosen moment in one shared Calendar. setDate copies
 * a Date into the Calendar and then onto every wheel. When the user turns a wheel, onValueChange
 * writes that field back into the Calendar, keeps the day within the new month's length, and calls
 * notifyDateChanged, which reads the getters and reports to the listener. Most other setters pass
 * one style value to all five wheels and return this for chaining.
 */
package com.lorrolor.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

public class DatePicker extends LinearLayout
implements NumberPicker.OnValueChangeListener{
	private LayoutInflater         mLayoutInflater;
	/**
	 * Holds the selected date and time that all getters read; Calendar keeps MONTH 0-based, while
	 * the wheels and getters use 1-12.
	 */
	private Calendar               mCalendar;
	
	/**<p>年pickerView</p>*/
	private NumberPicker           mYearPicker;
	/**<p>月pickerView</p>*/
	private NumberPicker           mMonthPicker;
	/**<p>日pickerView</p>*/
	private NumberPicker           mDayOfMonthPicker;
	/**<p>时pickerView</p>*/
	private NumberPicker           mHourPicker;
	/**<p>分pickerView</p>*/
	private NumberPicker           mMinutePicker;
	
	/**
	 * <p>改变监听_接口</p>
	 */
	public static interface OnDateChangedListener {
		/**
		 * <p>改变监听_接口</p>
		 * 
		 * @param year 当前年
		 * @param monthOfYear 当前月1-12
		 * @param dayOfMonth 当前day
		 * @param hourOfDay 当前时
		 * @param minute 当前分
		 */
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
	}
	/**<p>改变监听器</p>*/
	private OnDateChangedListener  mOnDateChangedListener;
	
	public DatePicker(Context context) {
		this(context, null);
	}
	
	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The inflater must be set before init runs, because init inflates the layout with it.
		this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		init();
	}
	
	private void init(){
		// attachToRoot is true, so the wheels become children of this view and findViewById on
		// this can find them.
		this.mLayoutInflater.inflate(R.layout.date_picker_layout, this, true);
		
		this.mYearPicker = (NumberPicker)findViewById(R.id.year_picker);
		this.mMonthPicker = (NumberPicker)findViewById(R.id.month_picker);
		this.mDayOfMonthPicker = (NumberPicker)findViewById(R.id.day_picker);
		this.mHourPicker = (NumberPicker)findViewById(R.id.hour_picker);
		this.mMinutePicker = (NumberPicker)findViewById(R.id.minute_picker);
		
		this.mYearPicker.setOnValueChangeListener(this);
		this.mMonthPicker.setOnValueChangeListener(this);
		this.mDayOfMonthPicker.setOnValueChangeListener(this);
		this.mHourPicker.setOnValueChangeListener(this);
		this.mMinutePicker.setOnValueChangeListener(this);
		//非CN/TW地区时,改用month_name中的月份名
		if( !getResources().getConfiguration().locale.getCountry().equals("CN") && !getResources().getConfiguration().locale.getCountry().equals("TW") ){
			String[] monthNmaeArray = getResources().getStringArray(R.array.month_name);
			this.mMonthPicker.setCustomTextArray(monthNmaeArray);
		}
		//初始化为当前时间
		this.mCalendar = Calendar.getInstance();
		// setDate dereferences mCalendar, so the Calendar must be created on the line above before
		// this call.
		this.setDate(this.mCalendar.getTime());
		
	}
	
	/**
	 * <p>设定date</p>
	 * 
	 * @param mDate
	 * 
	 * @return DatePicker
	 */
	public DatePicker setDate(Date mDate){
		//设定日的结束number
		this.mCalendar.setTime(mDate);
		// The day wheel's upper bound is set before its current number, so the day being set
		// always fits the range; for example, February 2024 gives 29 and April gives 30.
		this.mDayOfMonthPicker.setEndNumber(this.mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		//set当前numer
		this.mYearPicker.setCurrentNumber(this.mCalendar.get(Calendar.YEAR));
		// Calendar.MONTH runs 0-11, so 1 is added to make January show as 1.
		this.mMonthPicker.setCurrentNumber(this.mCalendar.get(Calendar.MONTH) + 1);
		this.mDayOfMonthPicker.setCurrentNumber(this.mCalendar.get(Calendar.DAY_OF_MONTH));
		this.mHourPicker.setCurrentNumber(this.mCalendar.get(Calendar.HOUR_OF_DAY));
		this.mMinutePicker.setCurrentNumber(this.mCalendar.get(Calendar.MINUTE));
		
		return this;
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Changing year or month first sets the day to 1 and clamps it afterwards, so a lenient
		// Calendar cannot roll over into the next month. For example, with 29 Feb 2024 selected
		// and the year turned to 2023, the Calendar becomes 1 Feb 2023, the maximum is 28, and the
		// day is set to 28 rather than rolling to 1 March.
		if( picker == this.mYearPicker ){
			int daysCount = this.mCalendar.get(Calendar.DAY_OF_MONTH);
			this.mCalendar.set(newVal, this.mCalendar.get(Calendar.MONTH), 1);
			
			int endNumber = this.mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			daysCount = daysCount > endNumber ? endNumber : daysCount;
			this.mCalendar.set(Calendar.DAY_OF_MONTH, daysCount);
			
			// Only the day wheel's range is updated here, so the wheel can offer only days that
			// exist in the new month.
			this.mDayOfMonthPicker.setEndNumber(endNumber);
			
		}else if( picker == this.mMonthPicker ){
			int daysCount = this.mCalendar.get(Calendar.DAY_OF_MONTH);
			// The wheel gives months 1-12, so newVal - 1 turns it into Calendar's 0-based month.
			// For example, 31 January moved to February 2023 becomes day 28.
			this.mCalendar.set(this.mCalendar.get(Calendar.YEAR), newVal - 1, 1);
			
			int endNumber = this.mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			daysCount = daysCount > endNumber ? endNumber : daysCount;
			this.mCalendar.set(Calendar.DAY_OF_MONTH, daysCount);
			
			this.mDayOfMonthPicker.setEndNumber(endNumber);
			
		}else if( picker == this.mDayOfMonthPicker ){
			// The day wheel's range was already limited by setEndNumber, so newVal is a valid day
			// for the current month.
			this.mCalendar.set(Calendar.DAY_OF_MONTH, newVal);
		}else if( picker == this.mHourPicker ){
			this.mCalendar.set(Calendar.HOUR_OF_DAY, newVal);
		}else if( picker == this.mMinutePicker ){
			this.mCalendar.set(Calendar.MINUTE, newVal);
		}
		
		// Runs after every wheel change, so the listener always sees the Calendar after the branch
		// above has updated and clamped it.
		this.notifyDateChanged();
	}
	
	/**
	 * <p>监听Date改变事件</p>
	 * 
	 * @param onDateChangedListener
	 * 
	 * @return DatePicker
	 */
	public DatePicker setOnDateChangedListener(OnDateChangedListener onDateChangedListener){
		this.mOnDateChangedListener = onDateChangedListener;
		return this;
	}
	
	/**
	 * <p>Datechange后发送到onDateChangedListener</p>
	 */
	private void notifyDateChanged(){
		// With no listener set, changes update the Calendar silently; a listener can be attached
		// at any time.
		if( this.mOnDateChangedListener != null ){
			// Every value is read back from the Calendar, so the month arrives as 1-12 and the day
			// is the clamped one.
			this.mOnDateChangedListener.onDateChanged(DatePicker.this, 
					this.getYear(), this.getMonth(), this.getDayOfMonth(), this.getHour(), this.getMinute());
		}
	}
	
	/********************************
	 * Getter/Setter
	 ********************************/
	/**
	 * <p>get年</p>
	 *
	 * @return Year
	 */
	public int getYear(){
		return this.mCalendar.get(Calendar.YEAR);
	}
	/**
	 * <p>getmon(1-12)</p>
	 *
	 * @return Month(1-12)
	 */
	public int getMonth(){
		// Converts Calendar's 0-based month to 1-12 to match the month wheel and the listener.
		return this.mCalendar.get(Calendar.MONTH) + 1;
	}
	/**
	 * <p>getdayofmon</p>
	 *
	 * @return dayofmon
	 */
	public int getDayOfMonth(){
		return this.mCalendar.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * <p>get时</p>
	 *
	 * @return Hour Of Day
	 */
	public int getHour(){
		return this.mCalendar.get(Calendar.HOUR_OF_DAY);
	}
	/** 
	 * <p>get分</p>
	 * 
	 * @return Minute
	 */
	public int getMinute(){
		return this.mCalendar.get(Calendar.MINUTE);
	}
	
	/** 
	 * <p>配置音效</p>
	 *
	 * @param mSound 音效
	 * 
	 * @return DatePicker
	 */
	public DatePicker setSoundEffect(Sound mSound){
		
		// The same Sound object is given to all five wheels.
		this.mYearPicker.setSoundEffect(mSound);
		this.mMonthPicker.setSoundEffect(mSound);
		this.mDayOfMonthPicker.setSoundEffect(mSound);
		this.mHourPicker.setSoundEffect(mSound);
		this.mMinutePicker.setSoundEffect(mSound);
		
		return this;
	}
	
	/** 
	 * <p>是否有音效点击</p>
	 *
	 * @param enabled 是否有音效点击
	 */
	@Override
	public void setSoundEffectsEnabled(boolean enabled) {
		// The container gets the setting first, then each wheel, so clicks on any child follow the
		// same flag.
		super.setSoundEffectsEnabled(enabled);
		
		this.mYearPicker.setSoundEffectsEnabled(enabled);
		this.mMonthPicker.setSoundEffectsEnabled(enabled);
		this.mDayOfMonthPicker.setSoundEffectsEnabled(enabled);
		this.mHourPicker.setSoundEffectsEnabled(enabled);
		this.mMinutePicker.setSoundEffectsEnabled(enabled);
	}
	
	/** 
	 * <p>配置显示row数</p>
	 *
	 * @param rowNumber 显示row数
	 * 
	 * @return DatePicker
	 */
	public DatePicker setRowNumber(int rowNumber){
		
		// All wheels get the same row count, so their rows line up across the picker.
		this.mYearPicker.setRowNumber(rowNumber);
		this.mMonthPicker.setRowNumber(rowNumber);
		this.mDayOfMonthPicker.setRowNumber(rowNumber);
		this.mHourPicker.setRowNumber(rowNumber);
		this.mMinutePicker.setRowNumber(rowNumber);
	
		return this;
	}
	
	/** 
	 * <p>配置text size</p>
	 *
	 * @param dpValue dp value
	 * 
	 * @return DatePicker
	 */
	public DatePicker setTextSize(float dpValue){
		
		// The value is passed on as dp; converting it to pixels is left to each wheel.
		this.mYearPicker.setTextSize(dpValue);
		this.mMonthPicker.setTextSize(dpValue);
		this.mDayOfMonthPicker.setTextSize(dpValue);
		this.mHourPicker.setTextSize(dpValue);
		this.mMinutePicker.setTextSize(dpValue);
		
		return this;
	}
	
	/** 
	 * <p>配置flag text size</p>
	 *
	 * @param dpValue dp value
	 * 
	 * @return DatePicker
	 */
	public DatePicker setFlagTextSize(float dpValue){
		
		this.mYearPicker.setFlagTextSize(dpValue);
		this.mMonthPicker.setFlagTextSize(dpValue);
		this.mDayOfMonthPicker.setFlagTextSize(dpValue);
		this.mHourPicker.setFlagTextSize(dpValue);
		this.mMinutePicker.setFlagTextSize(dpValue);
		
		return this;
	}
	
	/** 
	 * <p>配置text color</p>
	 *
	 * @param color 颜色value
	 * 
	 * @return DatePicker
	 */
	public DatePicker setTextColor(int color){
		
		this.mYearPicker.setTextColor(color);
		this.mMonthPicker.setTextColor(color);
		this.mDayOfMonthPicker.setTextColor(color);
		this.mHourPicker.setTextColor(color);
		this.mMinutePicker.setTextColor(color);
		
		return this;
	}
	
	/** 
	 * <p>配置divider line color</p>
	 *
	 * @param color 颜色 value
	 * 
	 * @return DatePicker
	 */
	public DatePicker setDividerLineColor(int color){

		this.mYearPicker.setDividerLineColor(color);
		this.mMonthPicker.setDividerLineColor(color);
		this.mDayOfMonthPicker.setDividerLineColor(color);
		this.mHourPicker.setDividerLineColor(color);
		this.mMinutePicker.setDividerLineColor(color);
		
		return this;
	}
	
	/** 
	 * <p>配置flag text color</p>
	 *
	 * @param color 颜色 value
	 * 
	 * @return DatePicker
	 */
	public DatePicker setFlagTextColor(int color){
		
		this.mYearPicker.setFlagTextColor(color);
		this.mMonthPicker.setFlagTextColor(color);
		this.mDayOfMonthPicker.setFlagTextColor(color);
		this.mHourPicker.setFlagTextColor(color);
		this.mMinutePicker.setFlagTextColor(color);
		
		return this;
	}
	
	/** 
	 * <p>配置背景色</p>
	 *
	 * @param color 颜色 value
	 * 
	 * @return DatePicker
	 */
	public DatePicker setBackground(int color){

		// The container's own background is set with View.setBackgroundColor, while each wheel's
		// setBackground here takes an int color, not a Drawable.
		super.setBackgroundColor(color);
		
		this.mYearPicker.setBackground(color);
		this.mMonthPicker.setBackground(color);
		this.mDayOfMonthPicker.setBackground(color);
		this.mHourPicker.setBackground(color);
		this.mMinutePicker.setBackground(color);
		
		return this;
	}
}

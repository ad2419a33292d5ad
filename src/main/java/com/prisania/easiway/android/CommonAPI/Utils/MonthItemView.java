/*
 * A calendar day cell. It inflates calendar_item into itself, then keeps references to the day
 * label, the inner background layout, the today marker and the event dot. setItem must run before
 * setTodayVisible or any setEvent*Visible method, because those read item, and item is null until
 * then, so calling them first throws a NullPointerException. setBackground does not depend on item
 * and can be called at any time.
 */
package com.prisania.easiway.android.CommonAPI.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisania.easiway.android.R;

public class MonthItemView extends LinearLayout{
	private TextView dayText;
	/**
	 * The MonthItem whose day number and today and event flags drive what this cell shows.
	 */
	private MonthItem item;
	private RelativeLayout background;
	private LinearLayout today;
	private LinearLayout dot;

	
	public MonthItemView(Context context) {
		super(context);
		
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.calendar_item, this, true);
		
		dayText = (TextView)findViewById(R.id.dayText);
		this.background = (RelativeLayout)findViewById(R.id.backgroundLayout);
		this.today = (LinearLayout)findViewById(R.id.today);
		this.dot = (LinearLayout)findViewById(R.id.dot);
		
		
		// Paints the outer layout opaque white. The inner background layout gets its drawable
		// separately through setBackground.
		init();
	}
	
	public void setBackground(int value)
	{
		// Only 0 means unselected; any other value, such as 1 or -1, gives the calendar_select
		// drawable with white text.
		if(value == 0){
			background.setBackground(getResources().getDrawable(R.drawable.calendar_non_select));
			dayText.setTextColor(getResources().getColor(R.color.black));
			
		}
		else{
			background.setBackground(getResources().getDrawable(R.drawable.calendar_select));
			dayText.setTextColor(getResources().getColor(R.color.white));
			
		}
	}

	public void setTodayVisible()
	{
		if (item.isToday()){
			today.setVisibility(View.VISIBLE);
		}
		else{
			today.setVisibility(View.GONE);
		}
	}
	/**
	 * Only toggles visibility, so the dot keeps whichever drawable the white or green variant last
	 * set.
	 */
	public void setEventVisible()
	{
		if (item.isHasEvent()){
			dot.setVisibility(View.VISIBLE);
		}
		else{
			dot.setVisibility(View.GONE);
		}
	}
	
	public void setEventWhiteVisible()
	{
		if (item.isHasEvent()){
			dot.setBackground(getResources().getDrawable(R.drawable.calendar_dot_white));
			dot.setVisibility(View.VISIBLE);
		}
		else{
			dot.setVisibility(View.GONE);
		}
	}
	
	public void setEventGreenVisible()
	{
		if (item.isHasEvent()){
			dot.setBackground(getResources().getDrawable(R.drawable.calendar_dot));
			dot.setVisibility(View.VISIBLE);
		}
		else{
			dot.setVisibility(View.GONE);
		}
	}

	
	

	private void init(){
		
		this.setBackgroundColor(0xFFFFFFFF);	
	}
	
	public MonthItem getItem() {
		return item;
	}

	public void setItem(MonthItem item) {
		this.item = item;
		int day = item.getDay();
		// A day of 0 leaves the label blank, so getDayText returns an empty string for that cell.
		if(day != 0)
			dayText.setText(String.valueOf(day));
		else
			dayText.setText("");
		
				
	}
	
	public String getDayText(){
		return dayText.getText().toString();
	}
}

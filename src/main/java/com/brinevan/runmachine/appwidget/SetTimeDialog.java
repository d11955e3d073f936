/*
 * Dialog with two number pickers, one for hours 0–23 and one for minutes 0–59, optionally labelled
 * by caller-given arrays. The OK listener must be stored before the dialog is first shown, because
 * onCreate attaches it. After the user picks, getValue reads both pickers.
 */
package com.brinevan.runmachine.appwidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.brinevan.runmachine.R;

public class SetTimeDialog extends Dialog{
	
	private NumberPicker shiNumberPicker;
	
	private NumberPicker fenNumberPicker;
	
	private View.OnClickListener okOnClickListener;
	
	private Button sureBtn;
	
	public SetTimeDialog(Context context) {
		super(context);
	}
	
	private String [] shiNames;
	private String [] fenNames;
	
	
	/**
	 * Each array needs a label for every value: 24 for hours and 60 for minutes. The other
	 * constructor leaves both null, so the pickers show plain numbers.
	 */
	public SetTimeDialog(Context context,String [] shiNames,String [] fenNames) {
		super(context);
		this.shiNames = shiNames;
		this.fenNames = fenNames;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_time_dialog);
		shiNumberPicker = (NumberPicker)findViewById(R.id.shi_numberPicker);
		// Blocks focus to the picker's text field, so values are changed by scrolling rather than
		// by typing.
		shiNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		shiNumberPicker.setMinValue(0);
		shiNumberPicker.setMaxValue(23);
		
		fenNumberPicker = (NumberPicker)findViewById(R.id.fen_numberPicker);
		fenNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		fenNumberPicker.setMinValue(0);
		fenNumberPicker.setMaxValue(59);
		
		// Set after the ranges, so label i stands for value i.
		shiNumberPicker.setDisplayedValues(shiNames);
		fenNumberPicker.setDisplayedValues(fenNames);
		
		sureBtn = (Button)findViewById(R.id.set_time_dialog_sure);
		// The listener is read here, once, so a later setOnClickListener call does not reach the
		// button.
		sureBtn.setOnClickListener(okOnClickListener);
	}
	
	public void setOnClickListener(View.OnClickListener okOnClickListener,View.OnClickListener cancelOnClickListener){
		this.okOnClickListener = okOnClickListener;
	}


	public String getValue() {
		// Joins the picker values, not the labels, with no zero padding: hour 7 and minute 5 give
		// "7:5".
		return shiNumberPicker.getValue()+":"+fenNumberPicker.getValue();
	}
	
	public void setValue(String time){
		
	}
	
	public void setTiele(String title){
		this.setTitle(title);
	}
}

/*
 * Message dialog with a title, a text and either one button (type 1) or an OK/cancel pair (type
 * 2). The two button rows sit in separate layouts whose visibility the type chooses. onCreate
 * looks up the views and attaches the listeners given to the constructor. After the dialog is
 * shown, setTextViewContent fills in the text and setOnClickListenerImpl can swap the listeners.
 */
package com.brinevan.runmachine.appwidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.runmachine.R;

public class SimpleDialog extends Dialog{

	private View.OnClickListener oneClickListener;//oneButton的监听
	private View.OnClickListener okClickListener;//ok按钮的监听
	private View.OnClickListener cancelClickListener;//cancel按钮的监听
	/**
	 * 1 means one button and 2 means OK and cancel; only setTextViewContent reads it.
	 */
	private int type;//dialog的类型
	
	
	/**
	 * layout1 holds the single button and layout2 holds the OK and cancel buttons.
	 */
	private LinearLayout layout1,layout2;
	public SimpleDialog(Context context,int type,View.OnClickListener one,View.OnClickListener ok,View.OnClickListener cancle) {
		super(context);
		this.type = type;
		this.oneClickListener = one;
		this.okClickListener = ok;
		this.cancelClickListener = cancle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.simple_dialog_layout);
		// Touching outside no longer closes the dialog; the back key still can.
		this.setCanceledOnTouchOutside(false);
		titleDialogTv = (TextView) findViewById(R.id.title_dialog_tv);
		msgDialogTv = (TextView) findViewById(R.id.msg_dialog_tv);
		oneBtn = (Button) findViewById(R.id.simple_dialog_one_btn);
		// Listeners may be null; no code here dismisses the dialog on a click, so a listener has
		// to close it itself.
		oneBtn.setOnClickListener(oneClickListener);
		sureBtn = (Button) findViewById(R.id.simple_dialog_two_sure_btn);
		sureBtn.setOnClickListener(okClickListener);
		cancelBtn = (Button) findViewById(R.id.simple_dialog_two_cancel_btn);
		cancelBtn.setOnClickListener(cancelClickListener);
		layout1 = (LinearLayout) findViewById(R.id.simple_dialog_one_button_llayout);
		layout2 = (LinearLayout) findViewById(R.id.simple_dialog_two_button_llayout);
	}
	
	private Button oneBtn, sureBtn, cancelBtn;
	private TextView titleDialogTv, msgDialogTv;
	
	/**
	 * Call only after the dialog is shown, since the views are looked up in onCreate. Type 1 labels
	 * its one button and type 2 its OK and cancel buttons; any other type leaves both layouts as
	 * they are.
	 */
	public void setTextViewContent(String title,String content,String oneBtnStr,String sureBtnStr,String cancelBtnStr){
		titleDialogTv.setText(title);
		msgDialogTv.setText(content);
		if(type == 1){
			oneBtn.setText(oneBtnStr);
			layout1.setVisibility(View.VISIBLE);
			// INVISIBLE, unlike GONE, keeps the hidden row's space in the dialog.
			layout2.setVisibility(View.INVISIBLE);
		}else if(type == 2){
			sureBtn.setText(sureBtnStr);
			cancelBtn.setText(cancelBtnStr);
			layout1.setVisibility(View.INVISIBLE);
			layout2.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Uses its own type argument and leaves the field unchanged, so setTextViewContent still
	 * follows the constructor's type. It needs the views from onCreate, so call it after show. Any
	 * type other than 1 or 2 does nothing.
	 */
	public void setOnClickListenerImpl(int type,View.OnClickListener one,View.OnClickListener ok,View.OnClickListener cancle){
		if(type == 1){
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.INVISIBLE);
			this.oneClickListener = one;
			// Replaces the listener attached in onCreate.
			oneBtn.setOnClickListener(oneClickListener);
		}else if(type == 2){
			layout1.setVisibility(View.INVISIBLE);
			layout2.setVisibility(View.VISIBLE);
			this.okClickListener = ok;
			this.cancelClickListener= cancle;
			// Only the listeners are replaced; the button labels stay as they were.
			sureBtn.setOnClickListener(okClickListener);
			cancelBtn.setOnClickListener(cancelClickListener);
		}
	}
}

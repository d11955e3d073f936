/*
 * Bare CompoundButton with only the Context constructor, so code can build it but XML layouts
 * can't.
 */
package com.brinevan.runmachine.appwidget;

import android.content.Context;
import android.widget.CompoundButton;

public class MySwitch extends CompoundButton{
	public MySwitch(Context context){
		super(context);
	}
}

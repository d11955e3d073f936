/*
 * Receives the index of a tapped histogram bar through onClick.
 */
package com.brinevan.runmachine.listener;

/***
 * 柱形图点击事件
 */
public interface HistogramOnClickListener {
	public void onClick(int position);
}

/*
 * Bottom sheet dialog. The Builder collects the titles, the outside-touch setting and the
 * listener, then show copies them into a new fragment and shows it. onCreateDialog builds one
 * button per other title and a cancel button at the end. When the sheet closes for any reason,
 * onDismiss reports whether an other button closed it.
 */
package com.brinevan.runmachine.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 底部弹出的选择框：其它按钮依次排列，最后是取消按钮。用 createBuilder 创建并 show。
 */
public class ActionSheet extends DialogFragment {

	public interface ActionSheetListener {
		void onOtherButtonClick(ActionSheet actionSheet, int index);

		void onDismiss(ActionSheet actionSheet, boolean isCancel);
	}

	/** Plain fields: the system does not keep them when it recreates the fragment. */
	private ActionSheetListener listener;
	private String cancelTitle;
	private String[] otherTitles;
	private boolean cancelableOnTouchOutside;
	/**
	 * Starts true, so closing through the cancel button, back or an outside touch reports a
	 * cancel; only an other button clears it.
	 */
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < otherTitles.length; i++) {
			// Copied into a final local so each click listener reports its own index.
			final int index = i;
			Button otherBtn = new Button(context);
			otherBtn.setText(otherTitles[i]);
			otherBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared before dismiss, so the onDismiss that follows reports false.
					isCancel = false;
					if (listener != null) {
						listener.onOtherButtonClick(ActionSheet.this, index);
					}
					// Dismissed after the listener runs, so the listener gets onOtherButtonClick
					// first and onDismiss second.
					dismiss();
				}
			});
			layout.addView(otherBtn);
		}
		Button cancelBtn = new Button(context);
		cancelBtn.setText(cancelTitle);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(cancelBtn);

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		// Bottom gravity and full width make the dialog a sheet across the foot of the screen.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// super runs first, then the listener hears how the sheet closed.
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {
		private FragmentManager fragmentManager;
		private String cancelTitle;
		/**
		 * Defaults to an empty array, so without a call to setOtherButtonTitles the sheet shows
		 * only the cancel button.
		 */
		private String[] otherTitles = new String[0];
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		private Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String cancelTitle) {
			this.cancelTitle = cancelTitle;
			return this;
		}

		public Builder setOtherButtonTitles(String... otherTitles) {
			this.otherTitles = otherTitles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			this.cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public ActionSheet show() {
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.cancelTitle = cancelTitle;
			actionSheet.otherTitles = otherTitles;
			actionSheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
			actionSheet.listener = listener;
			// Shown under the tag "actionSheet". The instance is returned so the caller can
			// dismiss it later.
			actionSheet.show(fragmentManager, "actionSheet");
			return actionSheet;
		}
	}
}

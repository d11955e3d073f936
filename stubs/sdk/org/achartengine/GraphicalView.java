// Stand-in for the chart library's GraphicalView (not the real library): written from this app's calls; a type only.
package org.achartengine;

import android.content.Context;
import android.view.View;

public class GraphicalView extends View {
	public GraphicalView(Context context) {
		super(context);
	}
}

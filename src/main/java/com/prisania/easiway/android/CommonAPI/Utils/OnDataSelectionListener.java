/*
 * Callback that receives the adapter view, row view, position and row id of a chosen item.
 */
package com.prisania.easiway.android.CommonAPI.Utils;

import android.view.View;
import android.widget.AdapterView;

	public interface OnDataSelectionListener {
		void onDataSelected(AdapterView parent, View view, int position,
				long id);
	}

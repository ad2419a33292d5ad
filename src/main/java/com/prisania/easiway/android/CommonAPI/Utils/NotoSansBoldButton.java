/*
 * Button that applies the shared bold typeface in each of its three constructors, so it shows the
 * font whether it is built in code or inflated from XML with or without a style.
 */
package com.prisania.easiway.android.CommonAPI.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class NotoSansBoldButton extends Button{

	public NotoSansBoldButton(Context context) {
		super(context);
		setTypeface(NotoSansBold.getInstance(context).getTypeFace());
	}

	public NotoSansBoldButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(NotoSansBold.getInstance(context).getTypeFace());
	}
	
	public NotoSansBoldButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(NotoSansBold.getInstance(context).getTypeFace());
	}
}

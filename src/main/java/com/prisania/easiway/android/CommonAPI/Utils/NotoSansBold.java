/*
 * Lazily loads one bold CJK typeface from the app assets on the first getInstance call and shares
 * it with the custom text widgets.
 */
package com.prisania.easiway.android.CommonAPI.Utils;

import android.content.Context;
import android.graphics.Typeface;

public class NotoSansBold {
	
	private static NotoSansBold instance = null; // our singleton
	private static Typeface typeface; // our typeface
	
	public static NotoSansBold getInstance(Context context) {
		// Locking on the class keeps two threads from both loading the font. The context is used
		// only on the first call.
		synchronized (NotoSansBold.class) {
			if (instance == null) {
				instance = new NotoSansBold();
				typeface = Typeface.createFromAsset(context.getResources()
						.getAssets(), "fonts/NotoSansCJK-Bold.ttc/NotoSansCJK-Bold.ttc");
			}
			return instance;
		}
	}

	/**
	 * Returns the static typeface, which is set together with instance, so any object reached
	 * through getInstance has it loaded.
	 */
	public Typeface getTypeFace() {
		return typeface;
	}
    
}

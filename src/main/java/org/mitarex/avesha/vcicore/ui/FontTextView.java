/*
 * TextView whose typeface is set by the app's font manager from the FontView attributes; it
 * defaults to the platform text-view style, and the font step is skipped in layout editor preview.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.videocallid.R;

public class FontTextView extends TextView {
	
	public FontTextView(Context context) {
		this(context, null);
	}
	
	public FontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}
	
	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			App.from(context).fontManager.applyFont(this, attrs, R.styleable.FontView, 0);
		}
	}
}

/*
 * CheckedTextView that takes its typeface from the app's font manager using the FontView
 * attributes, skipping that step in the layout editor preview.
 */
package org.mitarex.avesha.vcicore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.videocallid.R;

public class FontCheckedTextView extends CheckedTextView {
	
	public FontCheckedTextView(Context context) {
		this(context, null);
	}
	
	@SuppressLint("InlinedApi")
	public FontCheckedTextView(Context context, AttributeSet attrs) {
		// The platform checkedTextViewStyle default is used only above Jelly Bean; otherwise 0
		// means no default style attribute.
		this(context, attrs, (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) ? android.R.attr.checkedTextViewStyle : 0);
	}
	
	public FontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			App.from(context).fontManager.applyFont(this, attrs, R.styleable.FontView, 0);
		}
	}
}

package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.videocallid.R;

/**
 * The widget to adjust text size automatically.
 */
public class ResizingTextTextView extends TextView {
	
	/**
	 * Size read from XML before any resizing. Each resize starts again from it, so text can grow
	 * back after shrinking.
	 */
	private final int defaultTextSize;
	private final int minTextSize;
	
	public ResizingTextTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultTextSize = (int) getTextSize();
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ResizingText);
		// Defaults to defaultTextSize when the attribute is missing, which turns shrinking off.
		minTextSize = (int) array.getDimension(0, defaultTextSize);
		array.recycle();
		
		if (!isInEditMode()) {
			App.from(context).fontManager.applyFont(this, attrs, R.styleable.FontView, 0);
		}
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		resizeText(this, defaultTextSize, minTextSize);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText(this, defaultTextSize, minTextSize);
	}
	
	/**
	 * Shrinks the text in proportion to fit the width, never below minTextSize. E.g. width 200 px
	 * with text measuring 400 px at a default of 40 px gives ratio 0.5 and 20 px, raised to
	 * minTextSize if that is larger. Empty text measures 0, so the ratio is infinite and the
	 * default size stays.
	 */
	private static void resizeText (ResizingTextTextView textView, int defaultTextSize, int minTextSize) {
		// Get the text view's paint object
		Paint paint = textView.getPaint();
		
		/* Check how big the text must be with its default font size:  */
		// Get the text view's width
		int width = textView.getWidth();
		// Check if the text view width is zero (not constraint)
		if (width == 0)
			// TextView's width not constraint. Exit the method
			return;
		
		// Set the text view text size to its default font size
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		
		// Check if the text width with its default font size is bigger
		// than the text view width if bigger scale it down
		float ratio = width / paint.measureText(textView.getText().toString());
		
		// Check if ratio less than or equal one
		if(ratio <= 1.0f) {
			// Yes, text is bigger than text view. Set its text size now,
			// using TypedValue.COMPLEX_UNIT_PX unit
			textView.setTextSize (TypedValue.COMPLEX_UNIT_PX,
					Math.max(minTextSize, defaultTextSize * ratio));
		}
	}
}

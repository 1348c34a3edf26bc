/*
 * Choices of answer control, each tied to a string resource. getDescription looks the text up
 * through the app context on every call, so it follows the current language. getDefault gives
 * Slider.
 */
package org.mitarex.avesha.vcicore.db;

import android.content.Context;

import org.mitarex.avesha.ui.widget.IDescription;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.videocallid.R;

public enum AnswerControl implements IDescription {
	Standart(R.string.enum_answer_control_standart),
	RoundButtons(R.string.enum_answer_control_round_btn),
	RoundRectButtons(R.string.enum_answer_control_round_rect_btn),
	Slider(R.string.enum_answer_control_slider),
	GlowPad(R.string.enum_answer_control_glowpad),
	None(R.string.enum_answer_control_none);
	
	private int mResId;
	
	private AnswerControl(int resId) {
		mResId = resId;
	}
	
	@Override
	public String getDescription() {
		Context context = App.getAppContext();
		return context.getString(mResId);
	}
	
	public static AnswerControl getDefault() {
		return Slider;
	}
}

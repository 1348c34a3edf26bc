/*
 * Preference row with an editable text and a play button that speaks that text. setContact must be
 * called before the view is created, since binding and editing read and write the contact's
 * options. The inflated view is cached and reused, and binding writes the stored text into the
 * field under a flag so the text watcher does not save it back. The play button is disabled while
 * speaking and enabled again through the TextToSpeechHelper callbacks.
 */
package org.mitarex.avesha.vcicore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import org.mitarex.avesha.vcicore.callhandler.CallerSpeaker;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.videocallid.R;

import unnamed.KeyboardUtils;
import unnamed.TextToSpeechHelper;

public class PreferenceSpeakEditText extends Preference implements TextToSpeechHelper.Callback{
	private View view;
	private EditText editText;
	private ImageButton playButton;
	private LayoutInflater inflater;
	private CallerSpeaker speaker;
	private Handler handler;
	private VOptions options;
    /**
     * False for Default and Self contacts, which disables both the field and the play button.
     */
    private boolean speakable;
	/**
	 * Counts requests without a convertView; from the second one on, the field takes focus.
	 */
	private int viewCount;
	/**
	 * Set only while onBindView writes the stored text, so afterTextChanged skips that change.
	 */
	private boolean binding;
	
	private static final String TAG = PreferenceSpeakEditText.class.getSimpleName();

	
	public PreferenceSpeakEditText(Context context) {
		this(context, null);
	}

	public PreferenceSpeakEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PreferenceSpeakEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		// Bound to the constructing thread's looper; setPlayEnabled posts its button changes
		// through it.
		handler = new Handler();
		speaker = new CallerSpeaker(context);
	}
	
	public void setContact(VContact contact) {
		options = contact.getOptions();
        speakable = contact.getContactType() != ContactType.Default && contact.getContactType() != ContactType.Self;
	}
	
	/**
	 * Posted to the handler rather than applied directly, so the speech callbacks can call it from
	 * any thread.
	 */
	private void setPlayEnabled(final boolean enabled){
		handler.post(new Runnable() {
			public void run() {
				playButton.setEnabled(enabled);
			}
		});
	}
	
	
	public void onDestroy(){
		if(speaker != null)
			speaker.shutdown();
	}
	
	/**
	 * Empty text does nothing; otherwise the button stays disabled until onDone or onError enables
	 * it again.
	 */
	protected void speak(){
		String txt = editText.getText().toString();
		if(!TextUtils.isEmpty(txt)){
			setPlayEnabled(false);
			speaker.speak(txt, false, this);
		}
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// A recycled convertView is returned as is; otherwise the cached view is reused and
		// created only on the first request.
		if(convertView == null){
			viewCount++;
			if(view == null)
				view = onCreateView(parent);
			convertView = view;
		}
		// Binding sets the text from options. The watcher ignores this, so options are not marked
		// changed.
		onBindView(editText);
		// Rebinding on each call resets the field to the text stored in options.
		if(viewCount > 1)
			editText.requestFocus();
		return convertView;
	}
	
	public void hideSoftKeyboard(){
		if(editText != null)
			KeyboardUtils.hideSoftKeyboard(editText);
	}

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onBindView(View view) {
		binding = true;
		((EditText)view).setText(options.getSpeakText());
		binding = false;
	}

	@SuppressLint({ "MissingSuperCall", "InflateParams" })
	@Override
	@SuppressWarnings("deprecation")
	protected View onCreateView(ViewGroup parent) {
		// Inflated with no parent, so no parent layout params are applied to the root.
		View view = inflater.inflate(R.layout.preference_widget_speak_text, null);
		editText = (EditText) view.findViewById(R.id.speak_text);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(binding)
					return;
				options.setSpeakText(s.toString());
				options.setChanged(true);
			}
		});
		
		playButton = (ImageButton) view.findViewById(R.id.play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speak();
			}
		});
		
		// Applied once at creation; a later setContact does not change a view already built.
		setPlayEnabled(speakable);
		editText.setEnabled(speakable);
		
		return view;
	}

	@Override
	public void onDone() {
		setPlayEnabled(true);
	}

	@Override
	public void onError() {
		setPlayEnabled(true);
	}
}

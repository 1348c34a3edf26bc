/*
 * Wraps an Android TextToSpeech engine so callers can speak a string and get a done or error
 * callback. speak stores the callback weakly, then uses the older utterance-completed listener
 * below API 15 or a progress listener from API 15 on; both route completion through
 * onUtteranceCompleted, which matches the fixed utterance ID. Each speak flushes whatever is still
 * queued. shutdown releases the engine, and finalize also calls it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.speech.tts.UtteranceProgressListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

/**
 * Encapsulates the messy details of Android's TTS implementation.
 */
public final class TextToSpeechHelper implements OnUtteranceCompletedListener {
    /**
     * Represents a callback for the speak() method.
     */
    public static interface Callback {
        void onDone();
        
        void onError();
    }
    
    private static final String TAG = "bxv";
    
    /**
     * Static parameters shared by every instance: a fixed utterance ID that completion callbacks
     * match against, and the alarm audio stream.
     */
    private static final HashMap<String, String> speakParams = new HashMap<String, String>();
    
    static {
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "EndCallerSpeakerID");
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
    }
    
    /**
     * Weak, so a callback not held strongly elsewhere can be collected and then simply gets no
     * notification.
     */
    private WeakReference<Callback> callbackRef;
    private final Context appContext;
    private final TextToSpeech tts;
    
    
    /**
     * Constructs a new TextToSpeechHelper.
     * 
     * @param context The activity context, which gets converted to an application-level context.
     * @param listener Listens for the OnInit event.
     */
    public TextToSpeechHelper(Context context, OnInitListener listener) {
        // The engine is built on the application context, so it holds no reference to the passed
        // activity.
        appContext = context.getApplicationContext();
        tts = new TextToSpeech(appContext, listener);
    }
    
    
    private void speakWithListener(String text, OnUtteranceCompletedListener listener) {
        tts.setOnUtteranceCompletedListener(listener);
        // QUEUE_FLUSH drops any utterance still queued or playing before this one starts.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakParams);
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void speakWithProgress(String text, UtteranceProgressListener listener) {
        tts.setOnUtteranceProgressListener(listener);
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakParams);
    }
    
    
    private Callback getCallback() {
        return callbackRef.get();
    }
    
    
    public void shutdown() {
        tts.shutdown();
    }
    
    
    @SuppressLint("ObsoleteSdkInt")
    public void speak(String text, Callback callback) {
        // Replaced on each call, so only the most recent callback is notified.
        callbackRef = new WeakReference<Callback>(callback);
        
        // Below API 15 (ICE_CREAM_SANDWICH_MR1) only the older listener exists; this object itself
        // serves as it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            speakWithListener(text, this);
        }
        else {
            speakWithProgress(text, new ProgressListener());
        }
    }
    
    
    public void setLanguage(Locale locale) {
        tts.setLanguage(locale);
    }
    
    
    public boolean isLanguageAvailable(Locale locale) {
        if (tts != null) {
            // Language and country must match (a matching variant too is fine); language-only
            // availability returns false.
            return (tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_COUNTRY_AVAILABLE);
        }
        
        return false;
    }
    
    
    /**
     * Called when the GC feels like finalizing the instance.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            shutdown();
        }
        finally {
            super.finalize();
        }
    }
    
    
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Both listener paths end here; any other utterance ID is ignored.
        if ("EndCallerSpeakerID".equals(utteranceId)) {
            final Callback callback = getCallback();
            
            if (callback != null) {
                callback.onDone();
            }
        }
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    class ProgressListener extends UtteranceProgressListener {
        private ProgressListener() { }
        
        
        @Override
        public void onDone(String utteranceId) {
            // Delegates so completion handling, including the ID check, lives in one place.
            onUtteranceCompleted(utteranceId);
        }
        
        @Override
        public void onError(String utteranceId) {
            if ("EndCallerSpeakerID".equals(utteranceId)) {
                final Callback callback = getCallback();
                
                if (callback != null) {
                    callback.onError();
                }
            }
        }
        
        @Override
        public void onStart(String utteranceId) { }
    }
}

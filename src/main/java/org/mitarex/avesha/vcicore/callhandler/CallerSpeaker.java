/*
 * Speaks caller text through a TextToSpeechHelper and queues utterances until the engine finishes
 * initializing. onInit marks the engine ready or failed and, if the optional SpeakGate allows,
 * drains the queue. speak sends an utterance straight out once the engine is ready, queues it
 * while the engine is waiting, and drops it after a failure. When an utterance finishes,
 * finishCurrent restores the volume through InCallController, reports to the utterance's weakly
 * held callback and starts the next queued item.
 */
package org.mitarex.avesha.vcicore.callhandler;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import unnamed.AppComponentHolder;
import unnamed.InCallController;
import unnamed.TextToSpeechHelper;

public final class CallerSpeaker implements TextToSpeech.OnInitListener, TextToSpeechHelper.Callback {
  private static final String speaker = "CallerSpeaker";
  
  private final Context appContext;
  private final InCallController inCallController;
  private final Queue<Utterance> pending;
  private final TextToSpeechHelper tts;
  /**
   * Set only by the first constructor. When it is null, onInit drains the queue without asking.
   */
  private SpeakGate gate;
  
  private TTSEngineStatus engineStatus;
  private boolean stopped;
  private Utterance current;
  
  public CallerSpeaker(Context context, String text, boolean flush, SpeakGate gate) {
    appContext = context.getApplicationContext();
    inCallController = AppComponentHolder.get().getInCallController();
    this.gate = gate;
    pending = new LinkedList<>();
    // The initial text is queued with no callback and waits for onInit.
    pending.add(new Utterance(text, flush, null));
    engineStatus = TTSEngineStatus.WaitInit;
    tts = new TextToSpeechHelper(appContext, this);
  }
  
  public CallerSpeaker(Context context) {
    appContext = context.getApplicationContext();
    inCallController = AppComponentHolder.get().getInCallController();
    pending = new LinkedList<>();
    engineStatus = TTSEngineStatus.WaitInit;
    tts = new TextToSpeechHelper(appContext, this);
  }
  
  public void shutdown() {
    // stopped makes repeated calls, including the one from finalize, shut the engine down only
    // once.
    if (!stopped) {
      tts.shutdown();
      stopped = true;
    }
  }
  
  private void speakNow(Utterance utterance) {
    // If the default-locale language is unavailable, the utterance is dropped silently and current
    // stays null. The drain loops then move on to the next queued item.
    if (tts.isLanguageAvailable(Locale.getDefault())) {
      current = utterance;
      inCallController.lowerVolumeForSpeech(current);
      tts.speak(current.text, this);
    }
  }
  
  @Override
  protected void finalize() throws Throwable {
    try {
      shutdown();
    }
    finally {
      super.finalize();
    }
  }
  
  public void speak(String text, boolean flush, TextToSpeechHelper.Callback callback) {
    // After an init error every call is ignored. Before init finishes, utterances wait in the
    // queue.
    if (engineStatus != TTSEngineStatus.Error) {
      Utterance utterance = new Utterance(text, flush, callback);
      
      if (engineStatus == TTSEngineStatus.ReadyToTalk) {
        speakNow(utterance);
      }
      else {
        pending.add(utterance);
      }
    }
  }
  
  /**
   * Does nothing when nothing is playing, so queued items are drained only after an utterance that
   * actually started.
   */
  private void finishCurrent(boolean status) {
    if (current != null) {
      inCallController.restoreVolumeAfterSpeech(current);
      // The callback may already be cleared or may never have been given, in which case nothing is
      // reported.
      TextToSpeechHelper.Callback callback = current.callback.get();
      
      if (callback != null) {
        if (status) {
          callback.onDone();
        }
        else {
          callback.onError();
        }
      }
      current = null;
      
      while (current == null && !pending.isEmpty()) {
        speakNow(pending.remove());
      }
    }
  }
  
  @Override
  public void onDone() {
    finishCurrent(true);
  }
  
  @Override
  public void onError() {
    finishCurrent(false);
  }
  
  @Override
  public void onInit(int status) {
    if (status == TextToSpeech.SUCCESS) {
      tts.setLanguage(Locale.getDefault());
      engineStatus = TTSEngineStatus.ReadyToTalk;
      
      // If the gate refuses, the engine still counts as ready. Queued items then wait until a
      // later utterance finishes and finishCurrent drains them.
      boolean ready = (gate == null) || gate.isReady(appContext);
      
      if (ready) {
        while (current == null && !pending.isEmpty()) {
          speakNow(pending.remove());
        }
      }
    }
    else {
      engineStatus = TTSEngineStatus.Error;
    }
  }
  
  enum TTSEngineStatus {
    WaitInit, ReadyToTalk, Error
  }
  
  public static final class Utterance {
    final String text;
    public final boolean flush;
    /**
     * Held weakly, so a pending utterance does not keep its callback alive.
     */
    final WeakReference<TextToSpeechHelper.Callback> callback;
    public int savedVolume;
    
    private Utterance(String text, boolean flush, TextToSpeechHelper.Callback callback) {
      this.text = text;
      this.flush = flush;
      this.callback = new WeakReference<TextToSpeechHelper.Callback>(callback);
    }
  }
  
  /**
   * Consulted once, in onInit, to decide whether the queued text is spoken right away.
   */
  public interface SpeakGate {
    boolean isReady(Context context);
  }
}

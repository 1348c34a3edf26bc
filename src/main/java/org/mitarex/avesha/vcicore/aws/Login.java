/*
 * Keeps one process-wide login state for the device account and resolves it against remote
 * SimpleDB records. Callers register a callback through requestLogin. Authorized and blocked
 * states answer at once. Otherwise the account id is read from the account manager and the check
 * either goes to a fresh single-thread executor as a StatusRunnable (first run) or runs inline
 * through updateStatus. fetchStatus checks the app-block flag and reads the user record, and for
 * an unlocked user it also loads subscription info, the owner video, a session and the remote
 * time. Each outcome drains the pending-callback set, so a registered callback is answered at most
 * once per registration. The static helpers expose private members to the callback, listener and
 * runnable classes.
 */
package org.mitarex.avesha.vcicore.aws;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.ui.AwsLoginInfoPanel;
import org.mitarex.avesha.videocallid.R;

import unnamed.AccountHelper;
import unnamed.Callback;
import unnamed.EventTracker;
import unnamed.LogUtils;
import unnamed.LoginStatusCallback;
import unnamed.NetworkUtils;
import unnamed.OwnerVideoFetcher;
import unnamed.OwnerVideoRunnable;
import unnamed.RemoteTimeHelper;
import unnamed.ResultRunnable;
import unnamed.S3Manager;
import unnamed.SdbClientHolder;
import unnamed.SdbSession;
import unnamed.StatusRunnable;
import unnamed.SubscriptionCache;
import unnamed.ActionListener;

public final class Login {
  private static final String TAG = Login.class.getSimpleName();

  /**
   * Volatile so the unlocked first check in getInstance never sees a half-built instance.
   */
  private static volatile Login instance;

  public interface ErrorCallback {
    void onError();
  }

  public static enum Status {
    NotInit, NotSignup, BlockApp, BlockUser, SubExpired, Authorized, Timeout
  }

  /**
   * Passed as the first argument of every onResult call made by notifyCallbacks.
   */
  public static final int classHashCode = Login.class.hashCode();

  private final Context appContext;
  private final String notOnlineMessage;

  public String accountId;
  /**
   * Starts as NotInit; written by requestLogin and updateStatus without a lock, possibly on the
   * executor thread.
   */
  public Status status;
  public SdbUser sdbUser;
  public SubscriptionCache.UserSubscription subscriptionInfo;
  public Pair<Integer, Long> ownerVideo;

  public SdbSession sdbSession;

  private AmazonSimpleDB sdb;

  public WeakReference<AwsLoginInfoPanel> panelRef;
  public WeakReference<ErrorCallback> errorCallbackRef;

  /**
   * Held weakly so a waiting callback does not keep its owner alive; every access synchronizes on
   * the set itself.
   */
  private final Set<WeakReference<Callback<Boolean>>> pendingCallbacks;

  /**
   * Callback that startLogin registers on each call.
   */
  private Callback<Boolean> loginCallback = new LoginStatusCallback(this);

  /**
   * Installed on the panel by startLogin.
   */
  private View.OnClickListener actionListener = new ActionListener(this);

  public ExecutorService executor;

  /**
   * Volatile because fetchStatus may write it on the executor thread while other threads read it.
   */
  public volatile long remoteTime;

  // Helpers used by the callback and runnable classes.
  public static WeakReference getPanelRef(Login login) {
    return login.panelRef;
  }

  public static void startLogin(Login login) {
    login.startLogin();
  }

  public static Status getStatus(Login login) {
    return login.status;
  }

  public static Pair setOwnerVideo(Login login, Pair pair) {
    login.ownerVideo = pair;
    return pair;
  }

  public static void updateStatus(Login login) {
    login.updateStatus();
  }

  /**
   * Does nothing once the panel is collected; otherwise ResultRunnable runs on the panel's thread
   * via post, with the error callback possibly null.
   */
  public static void showResult(Login login, Boolean result) {
    AwsLoginInfoPanel panel = login.panelRef.get();
    ErrorCallback errorCallback = login.errorCallbackRef.get();
    if (panel != null) {
      panel.post(new ResultRunnable(login, panel, result, errorCallback));
    }
  }

  public static SdbUser getSdbUser(Login login) {
    return login.sdbUser;
  }

  public static Context getAppContext(Login login) {
    return login.appContext;
  }

  /**
   * Double-checked locking: the lock is taken only while no instance exists yet.
   */
  public static Login getInstance(Context context) {
    if (instance == null) {
      synchronized (Login.class) {
        if (instance == null) {
          instance = new Login(context);
        }
      }
    }
    return instance;
  }

  /**
   * The next getInstance call builds a new instance whose status is NotInit.
   */
  public static void clearInstance() {
    instance = null;
  }

  private Login(Context context) {
    // Keeps the application context rather than the caller's context, so a short-lived Activity is
    // not retained by the singleton.
    this.appContext = context.getApplicationContext();
    this.notOnlineMessage = this.appContext.getString(R.string.aws_msg_NotOnline);
    this.status = Login.Status.NotInit;
    this.pendingCallbacks = new HashSet<>();
  }

  @Override
  protected final void finalize() throws Throwable {
    try {
      if (executor != null) {
        executor.shutdown();
      }
    } finally {
      super.finalize();
    }
  }

  /**
   * The callback is queued before any check, so every notifying path below reaches it; a null
   * callback still triggers the login flow.
   */
  public void requestLogin(Callback<Boolean> callback, boolean firstRun) {
    if (callback != null) {
      synchronized (pendingCallbacks) {
        pendingCallbacks.add(new WeakReference<>(callback));
      }
    }

    if (status == Login.Status.Authorized) {
      notifyCallbacks(true);
      return;
    }

    // Example: with status BlockUser the callbacks get false and no network or account lookup
    // happens; SubExpired, NotSignup and Timeout fall through and are checked again.
    if (status == Login.Status.BlockApp || status == Login.Status.BlockUser) {
      notifyCallbacks(false);
      return;
    }

    AccountHelper accountHelper = AccountHelper.getInstance(App.getInstance());
    Account vciAccount = accountHelper.getAccount();
    // Re-read on every request, so a newly added account is picked up without recreating the
    // singleton.
    this.accountId = vciAccount != null ? accountHelper.accountManager.getUserData(vciAccount, "account-id") : null;

    if (TextUtils.isEmpty(accountId)) {
      status = Login.Status.NotSignup;
      notifyCallbacks(false);
      return;
    }

    if (NetworkUtils.isOnline(appContext)) {
      if (firstRun) {
        // The previous executor is shut down before it is replaced, so only one is kept.
        if (executor != null) {
          executor.shutdown();
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(new StatusRunnable(this));
      } else {
        updateStatus();
      }
    } else {
      // Offline is reported through onFailure, not as a false result.
      status = Login.Status.Timeout;
      notifyFailure(null, notOnlineMessage);
    }
  }

  private void updateStatus() {
    // Any exception from the remote check becomes Timeout and onFailure instead of a result.
    try {
      status = fetchStatus();
      notifyCallbacks(status == Login.Status.Authorized);
    } catch (Exception e) {
      LogUtils.logError(e);
      status = Login.Status.Timeout;
      notifyFailure(e, null);
    }
  }

  /**
   * User exists and is unlocked → SubExpired or Authorized. Locked user → BlockUser. Missing user
   * → NotSignup. App blocked → BlockApp, without reading the user.
   */
  private Status fetchStatus() throws BaseAwsException {
    Status loginStatus = Status.NotInit;

    SubscriptionCache subscriptionCache = SubscriptionCache.getInstance();
    // Created once and cached in SubscriptionCache, so later checks reuse the same blocked flag
    // without building a new AppBlock.
    if (subscriptionCache.appBlock == null) {
      subscriptionCache.appBlock = new SubscriptionCache.AppBlock(SdbClientHolder.getInstance().getClient(), null);
    }

    if (subscriptionCache.appBlock.blocked) {
      loginStatus = Login.Status.BlockApp;
    } else {
      sdb = SdbClientHolder.getInstance().getClient();
      sdbUser = SdbUser.readFromServer(sdb, this.accountId);
      if (sdbUser.isExists()) {
        if (!sdbUser.isLock()) {
          // An expired subscription still loads subscription info, owner video, session and remote
          // time below.
          if (sdbUser.isSubExpired()) {
            loginStatus = Login.Status.SubExpired;
          } else {
            loginStatus = Login.Status.Authorized;
          }

          if (subscriptionCache.userSubscription == null) {
            subscriptionCache.userSubscription = new SubscriptionCache.UserSubscription(SdbClientHolder.getInstance().getClient(), null);
          }
          subscriptionInfo = subscriptionCache.userSubscription;

          // Synchronous, so the owner video is stored before status is returned.
          refreshOwnerVideo(false);

          sdbSession = SdbSession.create(sdb, this.accountId);


          // Reset first, so a failed lookup leaves 0 instead of a stale value.
          remoteTime = 0L;
          try {
            remoteTime = RemoteTimeHelper.getRemoteTime(this.accountId);
          } catch (Exception e) {
            LogUtils.logError(e);
          }
        } else {
          loginStatus = Login.Status.BlockUser;
        }
      } else {
        loginStatus = Login.Status.NotSignup;
      }
    }

    return loginStatus;
  }

  /**
   * Callbacks whose targets were collected are skipped. A true result also logs an event and
   * broadcasts ACTION_LOGIN_SUCCESS.
   */
  private void notifyCallbacks(boolean result) {
    for (WeakReference<Callback<Boolean>> reference : takePendingCallbacks()) {
      Callback<Boolean> callback = reference.get();
      if (callback != null) {
        callback.onResult(classHashCode, result);
      }
    }

    if (result) {
      EventTracker.getInstance().logEvent(9, null, null);
      appContext.sendBroadcast(new Intent("org.mitarex.avesha.vcicore.ACTION_LOGIN_SUCCESS"));
    }
  }

  /**
   * Empties pendingCallbacks and returns what it held, so callbacks added meanwhile wait for the
   * next result.
   */
  private Set<WeakReference<Callback<Boolean>>> takePendingCallbacks() {
    synchronized (pendingCallbacks) {
      Set<WeakReference<Callback<Boolean>>> callbacks = new HashSet<>(pendingCallbacks);
      pendingCallbacks.clear();
      return callbacks;
    }
  }

  private void notifyFailure(Exception e, String message) {
    // Each live callback gets onFailure, with no result value.
    for (WeakReference<Callback<Boolean>> reference : takePendingCallbacks()) {
      Callback<Boolean> callback = reference.get();
      if (callback != null) {
        callback.onFailure();
      }
    }
  }

  /**
   * true runs OwnerVideoRunnable on a new thread; false fetches from the owner-video bucket and
   * stores ownerVideo on the caller's thread.
   */
  public final void refreshOwnerVideo(boolean withAsync) {
    if (withAsync) {
      new Thread(new OwnerVideoRunnable(this)).start();
    } else {
      this.ownerVideo = OwnerVideoFetcher.fetch(S3Manager.getInstance().getClient(), "vci-v2-owner-video", accountId);
    }
  }

  /**
   * panelRef must be set before this call. If the panel is alive it shows loading first; firstRun
   * true then moves the check onto a fresh executor.
   */
  public void startLogin() {
    AwsLoginInfoPanel panel = panelRef.get();
    if (panel != null) {
      panel.showLoading();
      panel.setOnActionListener(this.actionListener);
    }

    requestLogin(this.loginCallback, true);
  }
}

/*
 * Card showing the account owner's photo, name, phone number and a personal background image. Once
 * inflated it registers a Handler with HandlerBroadcaster: message codes 2 and 3 rebuild the whole
 * card, and code 6 reloads only the background. The background is produced off the main thread by
 * AvatarLoadTask, which runs after a DAO is set, after each card refresh and on code 6. It tries a
 * thumbnail of the owner contact's local media and otherwise uses a bundled drawable. Detaching
 * unregisters the handler and drops the DAO, so later loads produce nothing.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.videocallid.R;

import unnamed.AccountHelper;
import unnamed.HandlerBroadcaster;
import unnamed.LogUtils;
import unnamed.MediaUtils;
import unnamed.OwnerPhotoClickListener;
import unnamed.OwnerProfiles;
import unnamed.VContactDao;
import unnamed.VideoThumbnails;

public class OwnerCardView extends FrameLayout implements Handler.Callback {
	
	private LinearLayout infoPanel;
	private TextView nameView;
	private TextView phoneView;
	private ImageView photoView;
	private ImageView personalBackgroundView;
	private VContactDao vContactDao;
	
	/**
	 * Stays -1 until an owner profile loads, then holds that profile's id; it is not reset when
	 * the account disappears.
	 */
	public long ownerId = -1L;
	
	private Handler handler;

	/**
	 * Package-level so AvatarLoadTask can decode the fallback background on its worker thread.
	 */
	static Bitmap decodeDefaultBackground(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_drawer_owner);
	}
	
	public OwnerCardView(Context context) {
		this(context, null);
	}
	
	public OwnerCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public OwnerCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.owner_card_ui, this, true);
	}
	
	public void setVContactDao(VContactDao vContactDao) {
		this.vContactDao = vContactDao;
		// A task run before the DAO existed returned null, so a fresh load is started once the DAO
		// arrives.
		new AvatarLoadTask(getContext(), this, vContactDao).execute();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		if (!isInEditMode()) {
			// The handler uses this view as its callback, so handleMessage runs on the looper of
			// the thread creating the view.
			handler = new Handler(this);
			
			HandlerBroadcaster.getInstance().register(handler);
			
			photoView = (ImageView ) findViewById(R.id.owner_photo);
			photoView.setOnClickListener(new OwnerPhotoClickListener(this));
			
			infoPanel          = (LinearLayout) findViewById(R.id.owner_info_panel);
			nameView	       = (TextView ) findViewById(R.id.owner_name);
			phoneView		   = (TextView ) findViewById(R.id.phone_number);
			personalBackgroundView = (ImageView)findViewById(R.id.iv_owner_personal_bgr);
			
			refreshOwnerCard();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// The handler is non-null only if onFinishInflate ran outside edit mode; clearing it makes
		// a second detach do nothing.
		if (handler != null) {
			HandlerBroadcaster.getInstance().unregister(handler);
			handler = null;
			vContactDao = null;
		}
	}
	
	private void refreshOwnerCard() {
		AccountHelper accountHelper = AccountHelper.getInstance(getContext());
		boolean isVideoCallAccount =
				accountHelper.accountManager.getAccountsByType(accountHelper.accountType).length > 0;
		if (!isVideoCallAccount) {
			photoView.setImageResource(R.drawable.avatar_contact);
			
			// Without an account both the info panel and the photo are hidden; the avatar set just
			// above is the image shown if they reappear.
			infoPanel.setVisibility(View.GONE);
			photoView.setVisibility(View.GONE);
			
		} else {
			phoneView.setText(AccountHelper.getPhoneNumber());
			String name = null;
			Bitmap photo = null;
			
			OwnerProfiles.Avatar ava = OwnerProfiles.load(getContext());
			if (ava != null) {
				name    = ava.name;
				photo   = ava.photo;
				ownerId = ava.id;
			}
			
			// An empty or missing profile name hides the name line rather than showing blank text.
			if (!TextUtils.isEmpty(name)) {
				nameView.setText(name);
				nameView.setVisibility(View.VISIBLE);
				
			} else {
				nameView.setVisibility(View.GONE);
			}
			
			if (photo != null) {
				photoView.setImageBitmap(photo);
				
			} else {
				photoView.setImageResource(R.drawable.avatar_contact);
			}
			
			photoView.setVisibility(View.VISIBLE);
			infoPanel.setVisibility(View.VISIBLE);
		}
		
		// Started whatever the account state is; the task checks the account itself and yields
		// null when there is none.
		new AvatarLoadTask(getContext(), this, vContactDao).execute();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false for other codes lets the Handler treat those messages as unhandled.
		boolean result = true;
		switch (msg.what) {
		case 2:
		case 3:
			refreshOwnerCard();
			break;
			
		case 6:
			new AvatarLoadTask(getContext(), this, vContactDao).execute();
			break;
			
		default:
			result = false;
			break;
		}
		
		return result;
	}
	
	/**
	 * Holds the context, view and DAO weakly, so a pending load does not keep them reachable and
	 * is dropped if any has gone.
	 */
	static final class AvatarLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private boolean hasGradientBackground;
		private final WeakReference<Context>       contextRef;
		private final WeakReference<OwnerCardView> viewRef;
		private final WeakReference<VContactDao>    daoRef;
		
		public AvatarLoadTask(Context context, OwnerCardView view, VContactDao dao) {
			this.contextRef = new WeakReference<>(context);
			this.viewRef    = new WeakReference<>(view);
			this.daoRef     = new WeakReference<>(dao);
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadBitmap();
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			OwnerCardView view = viewRef.get();
			Context context    = contextRef.get();
			
			// A null bitmap leaves the current background and panel untouched.
			if (view != null && context != null && result != null) {
				BitmapDrawable mPersonalBackground = new BitmapDrawable(context.getResources(), result);
				view.personalBackgroundView.setImageDrawable(mPersonalBackground);
				
				// The gradient panel is used only over a media thumbnail; the default image gets
				// resource 0, which removes the panel background.
				view.infoPanel.setBackgroundResource(
						hasGradientBackground ? R.drawable.owner_card_panel_gradient : 0);
				view.invalidate();
			}
		}
		
		private Bitmap loadBitmap() {
			VContactDao vContactDao      = daoRef.get();
			Context context = contextRef.get();
			Bitmap bitmap   = null;
			
			// Yields null when the DAO or context has been collected, or when no account of the
			// type exists.
			if (vContactDao != null && context != null) {
				AccountHelper accountHelper = AccountHelper.getInstance(context);
				boolean isVideoCallAccount =
						accountHelper.accountManager.getAccountsByType(accountHelper.accountType).length > 0;
				if (isVideoCallAccount) {
					try {
						// The contact is looked up by this fixed id, and its local URL is turned
						// into a thumbnail through VideoThumbnails.parseUri.
						VContact contact = vContactDao.queryForId("22222222-2222-2222-2222-222222222222");
						String url = contact.getLocalUrl();
						
						if (!TextUtils.isEmpty(url)) {
							bitmap      = MediaUtils.getThumbnailFromUri(context, VideoThumbnails.parseUri(url));
							if (bitmap != null) {
								hasGradientBackground = true;
							}
						}
						
					} catch (SQLException e) {
						// A query failure is only logged; the bitmap stays null, so the default
						// background is used below.
						LogUtils.logError(e);
					}
					
					if (bitmap == null) {
						// use default background
						bitmap = OwnerCardView.decodeDefaultBackground(context);
					}
				}
			}
			
			return bitmap;
		}
	}
}

/*
 * Takes a video URI shared in through EXTRA_STREAM and attaches it to contacts the user picks.
 * onCreate reads the extras first, then either hands a content-scheme URI to the download service
 * or opens the contact picker. It opens the DAO before the picker, so the DAO is ready when the
 * result comes back. The picker's result arrives in onActivityResult under request code 33202,
 * where handleSelectedContacts saves the contacts with mUri, broadcasts code 2 and logs the
 * analytics variant. The activity finishes after any picker result, and at once when no URI was
 * given, on the content-scheme path, or when the DAO could not be opened.
 */
package org.mitarex.avesha.vcicore;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.mitarex.avesha.vcicore.analytics.AddVariant;
import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;
import org.mitarex.avesha.vcicore.base.BaseSelectActivity;
import org.mitarex.avesha.vcicore.base.DBActivity;
import org.mitarex.avesha.vcicore.db.DBHelper;
import org.mitarex.avesha.vcicore.db.VContact;

import unnamed.HandlerBroadcaster;
import unnamed.LogUtils;
import unnamed.MediaUtils;
import unnamed.VContactDao;
import unnamed.VideoThumbnails;

public class SetAsVideoToneActivity extends DBActivity {
	private static final String TAG = "SetAsVideoToneActivity";
	
	private VContactDao mContactDao;
	private Uri mUri;
	/**
	 * Analytics variant logged after saving; the constructor sets it to SendFromGallery, and the
	 * intent extra replaces it when the key is present.
	 */
	private AddVariant mAddVariant;
	
	public static Intent createIntent(Context context, Uri uri, AddVariant events) {
		Intent intent = new Intent(context, SetAsVideoToneActivity.class);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// The variant travels as its string and readIntentExtras turns it back with valueOf, so
		// the string must match a constant name or that call throws.
		intent.putExtra("event-add-variant", events.toString());
		
		return intent;
	}

	public SetAsVideoToneActivity() {
		mAddVariant = AddVariant.SendFromGallery;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(Activity.RESULT_OK == resultCode) {
			switch(requestCode) {
				case 33202 :
					handleSelectedContacts(data);
					break;
			}
		}
		
		// Runs for cancelled results and for other request codes too, so the screen lives for a
		// single pick.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		readIntentExtras();
		
		// Stays false on the content-scheme path, when mUri is null, or when the DAO cannot be
		// opened, and each of those ends in finish below.
		boolean isInitialzed = false;
		if(null != mUri && ContentResolver.SCHEME_CONTENT.equals(mUri.getScheme())) {
			// A shared file with no local path is copied into the video folder first; the download
			// notification opens this screen again with the copy.
			GooglePlusDownloadVideoService.startDownload(this, mUri);
		} else if(null != mUri) {
			try {
				initContactDao();
				pickContact();
				isInitialzed = true;
			} catch(SQLException sqlex) {
				LogUtils.logError(sqlex);
			}
		} 
		
		if(!isInitialzed) {
			finish();
		}
	}
	
	private void initContactDao() throws SQLException {
		DBHelper dbHelper = (DBHelper) getHelper();
		mContactDao = dbHelper.getDao(VContact.class);
	}
	
	private void handleSelectedContacts(Intent data) {
		HashSet<BaseSelectActivity.SelectedItem> contacts = SelectContactActivity.getSelectedItems(data);
		// A null set means nothing is saved, broadcast or logged.
		if(null != contacts) {
			List<SelectedContact> selectedContacts = new ArrayList<SelectedContact>(contacts.size());
			for(BaseSelectActivity.SelectedItem item : contacts) {
				// Each item is cast to SelectedContact, so the picker's result must hold only
				// contacts.
				selectedContacts.add((SelectedContact)item);
			}
			
			try {
				mContactDao.createAddressbookContacts(this, selectedContacts, mUri, false);
				
				HandlerBroadcaster.getInstance().broadcast(2);
			} catch(IOException | SQLException ex) {
				LogUtils.logError(ex);
			}
			// Logged even when saving failed, since this call sits outside the try.
			App.from(this).getAnalyticsLogger()
							.logEventWithParam(AnalyticEvent.HowToSetVideoContact, mAddVariant.toString());			
		}
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if(null != extras) {
			if(extras.containsKey(Intent.EXTRA_STREAM)) {
				mUri = (Uri)extras.get(Intent.EXTRA_STREAM);
				// prefer a file uri when the stream resolves to a local path
				String path = MediaUtils.getPathFromUri(this, mUri);
				if(!TextUtils.isEmpty(path)) {
					mUri = VideoThumbnails.parseUri(path);
				}
			}
			
			if(extras.containsKey("event-add-variant")) {
				final AddVariant defaultValue = AddVariant.SendFromGallery;
				// The default applies only when the key maps to null, because containsKey has
				// already ruled out a missing key.
				String eventsName = extras.getString("event-add-variant", defaultValue.toString());
				mAddVariant = AddVariant.valueOf(eventsName);
			}
		}
	}
	
	private void pickContact() {
		startActivityForResult(SelectContactActivity.createIntent(this), 33202);
	}
}

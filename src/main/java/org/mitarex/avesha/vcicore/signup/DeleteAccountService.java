/*
 * Deletes a user's account in the background. startDeletion passes the account id to this
 * IntentService, which, when the network is up, releases the resources held by ResourceManager and
 * removes the account's SimpleDB data. Contacts are read page by page; each contact's options
 * record is deleted before the contact, and the user record goes last. The ACTION_DELETE_ACCOUNT
 * broadcast follows every intent that carries an id, whether deletion ran, was skipped offline or
 * failed.
 */
package org.mitarex.avesha.vcicore.signup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

import java.util.List;

import org.mitarex.avesha.vcicore.DeleteAccountActivity;
import org.mitarex.avesha.vcicore.aws.BaseAwsException;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.aws.sdb.SdbVContact;
import org.mitarex.avesha.vcicore.aws.sdb.SdbVOptions;
import org.mitarex.avesha.vcicore.base.BaseIntentService;
import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;

import unnamed.LogUtils;
import unnamed.ResourceManager;
import unnamed.ResourceCleaner;
import unnamed.NetworkUtils;
import unnamed.SdbClientHolder;

public class DeleteAccountService extends BaseIntentService {

	private final static String TAG = DeleteAccountService.class.getSimpleName();
	
	private final static String ACCOUNT_ID_EXTRA = "account-id";
	
	private String accountId;
	
	public static void startDeletion(final DeleteAccountActivity invoker, final String accountId) {
		Intent intent = new Intent(invoker, DeleteAccountService.class);
		intent.putExtra(ACCOUNT_ID_EXTRA, accountId);
		invoker.startService(intent);
	}
	
	public DeleteAccountService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents without an account id are dropped silently, with no broadcast.
		if (intent == null || !intent.hasExtra(ACCOUNT_ID_EXTRA)) {
			return;
		}
		accountId = intent.getStringExtra(ACCOUNT_ID_EXTRA);
		final Context context = getApplicationContext();
		if (NetworkUtils.isConnected(context)) {
			final ResourceManager resourceManager = ResourceManager.getInstance();
			ResourceCleaner.release(resourceManager.primaryResource, ResourceManager.getDefaultResource(), resourceManager.secondaryResource);
			deleteAccountData();
		}
		context.sendBroadcast(new Intent("org.mitarex.avesha.vcicore.ACTION_DELETE_ACCOUNT"));
	}	

	private void deleteAccountData() {
		AmazonSimpleDB client = SdbClientHolder.getInstance().getClient();
		try {
			String nextToken = null;
			// selectAll returns one page plus the token for the next; an empty or null token ends
			// the loop.
			do {
				Pair<List<SdbVContact>, String> vcontacts = SdbVContact.selectAll(client, accountId, nextToken);
				for (SdbVContact vcontact : vcontacts.first) {
					if (vcontact.getOptions() instanceof SdbVOptions) {
						SdbVOptions.delete(client, (SdbVOptions)vcontact.getOptions());
					}
					SdbVContact.delete(client, vcontact);
				}
				nextToken = vcontacts.second;
			} while (!TextUtils.isEmpty(nextToken));
			
			// The user record is deleted only after every contact page has been processed.
			SdbUser.delete(client, accountId);
			
		} catch (BaseAwsException e) {
			LogUtils.logError(e);
		} catch (BaseCryptoException e) {
			LogUtils.logError(e);
		}
	}
}

/*
 * Decides whether a user started from the payment info screen should get free gift days, and
 * grants them. It runs only when the network is up and a non-empty user id is passed. A user who
 * already has gift days, or who runs a pro or upgraded build, gets nothing. Otherwise a verified
 * previous pro package on the device, or any SimpleDB item returned for this device id, grants 90
 * days and shows a notification. AWS failures are logged and end the check without a grant.
 */
package org.mitarex.avesha.vcicore.signup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.SelectRequest;

import org.mitarex.avesha.vcicore.PaymentInfoActivity;
import org.mitarex.avesha.vcicore.aws.BaseAwsException;
import org.mitarex.avesha.vcicore.aws.sdb.QueryHelper;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.base.BaseIntentService;
import org.mitarex.avesha.vcicore.util.NotificationHelper;
import org.mitarex.avesha.videocallid.R;

import org.mitarex.avesha.util.PhoneHelper;

import unnamed.PackageUtils;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.LicenseStatus;
import unnamed.SdbClientHolder;

public class FirstSubscribeService extends BaseIntentService {
	
	static private final String TAG = FirstSubscribeService.class.getSimpleName();
	
	private static final String USER_ID_EXTRA = "user_id";
	
	private String userId;
	private AmazonSimpleDB simpleDb;
	
	public static void start(PaymentInfoActivity invoker, SdbUser user) {
		final Intent intent = new Intent(invoker, FirstSubscribeService.class);
		intent.putExtra(USER_ID_EXTRA, user.getId());
		invoker.startService(intent);
	}
	
	public FirstSubscribeService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || !NetworkUtils.isConnected(getApplicationContext())) {
			return;
		}
		userId = intent.getExtras().getString(USER_ID_EXTRA, "");
		simpleDb = SdbClientHolder.getInstance().getClient();
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		
		boolean shouldGrantGift = false;
		
		try {
			// Only a user with zero gift days is considered, so a user who already has gift days
			// is not granted more here.
			if (SdbUser.getGiftDays(simpleDb, userId) == 0) {
				
				if (LicenseStatus.isProVersion() || LicenseStatus.isUpgraded()) {
					shouldGrantGift = false;
				} else {
					
					Context context = getApplicationContext();
					String previousProVersionPackageName = getString(R.string.previous_pro_version_packagename);
					
					// The package must be both installed and verified; an installed but unverified
					// package falls through to the SimpleDB lookup.
					if (PackageUtils.isInstalled(context, previousProVersionPackageName) &&
							PackageUtils.isVerified(context, previousProVersionPackageName)) {
						// Previous Pro version is present.
						shouldGrantGift = true;
					} else
					{
						// Check payment information in AWS.
						String query = QueryHelper.buildQuery(
							14,
							PhoneHelper.getDeviceId(context, PhoneHelper.DeviceIdType.DEVICE));
						// A consistent read makes the select see every write completed before it,
						// and a single returned item is enough to grant.
						SelectRequest selectRequest = new SelectRequest(query).withConsistentRead(true);
						shouldGrantGift = (simpleDb.select(selectRequest).getItems().size() > 0);
					}
				}
				
				if (shouldGrantGift) {
					SdbUser.setGiftDays(simpleDb, userId, 90);
					NotificationHelper.showGiftNotification(getApplicationContext());
				}
			}
			
		} catch (BaseAwsException e) {
			LogUtils.logError(e);
		}
	}
}

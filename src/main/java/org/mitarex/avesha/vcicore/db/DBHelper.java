/*
 * Opens the app's SQLite database vci.db through ORMLite at schema version 4, for the VContact,
 * VOptions and FoundFriend rows. On first creation, super.onCreate runs and then the built-in
 * contacts and default options are written. On upgrade, one ALTER statement runs per version step.
 * backupDatabase copies the database file to a backup folder. repairContactOptions opens its own
 * helper, fixes which options rows the self and default contacts point at, and closes the helper
 * afterwards.
 */
package org.mitarex.avesha.vcicore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.mitarex.avesha.videocallid.R;

import unnamed.CacheDirs;
import unnamed.FileUtils;
import unnamed.LogUtils;
import unnamed.VContactDao;
import unnamed.VOptionsDao;

public final class DBHelper extends DBOpenHelper {
	private static final String TAG = "DBHelper";
	
	/**
	 * Row types handed to the base class through getRowClasses; the list is unmodifiable, so
	 * callers cannot change the set.
	 */
	private static final List<Class<? extends Row>> rowClasses;
	/**
	 * Each key is the schema version that its statement brings the database to; version 1 has no
	 * entry.
	 */
	private static final SparseArray<String> upgradeStatements;
	
	static {
		// init row classes list
		List<Class<? extends Row>> tmp = new ArrayList<Class<? extends Row>>();
		tmp.add(VContact.class);
		tmp.add(VOptions.class);
		tmp.add(FoundFriend.class);
		rowClasses = Collections.unmodifiableList(tmp);
		// init upgrade statements
		upgradeStatements = new SparseArray<String>();
		upgradeStatements.put(2, "ALTER TABLE 'vOptions' ADD COLUMN rotateVideo INTEGER;");
		upgradeStatements.put(3, "ALTER TABLE 'vOptions' ADD COLUMN scaleVideo REAL;");
		upgradeStatements.put(4, "ALTER TABLE 'vOptions' ADD COLUMN textColor INTEGER;");
	}
	
	public DBHelper(Context context) {
		// Version 4 must match the highest key in upgradeStatements, or statements above it never
		// run.
		super(context, "vci.db", 4);
	}
	
	public static boolean backupDatabase(Context context) {
		final File hostDir = CacheDirs.getBackupDir(context);
		if (hostDir != null) {
			if (!hostDir.exists()) {
				hostDir.mkdirs();
			}
			final Locale locale = Locale.getDefault();
			// Gives names such as backup_<millis>_vci.db, so each backup gets its own file.
			final String fileName = String.format(locale, "backup_%d_%s", System.currentTimeMillis(), "vci.db");
			final File backupFile = new File(hostDir, fileName);
			final File dbFile = getDatabaseFile(context);
			try {
				FileUtils.copyFile(dbFile, backupFile);
				return true;
			}
			catch (IOException e) {
				LogUtils.logError(e);
			}
		}
		// False when there is no backup directory or the copy fails.
		return false;
	}
	
	public static void repairContactOptions(Context context) throws SQLException {
		DBHelper dbHelper = null;
		try {
			dbHelper = new DBHelper(context);
			VContactDao contactDao = dbHelper.getDao(VContact.class);
			VOptionsDao optionsDao = dbHelper.getDao(VOptions.class);
			// update self-contact
			VContact selfContact = contactDao.getSelfContact();
			VOptions selfOpt = selfContact.getOptions();
			// The self contact is pointed at the options from getDefaultOptions unless it already
			// uses the options row with the fixed id.
			boolean isSelf = selfOpt != null && selfOpt.getId().equals("00000000-0000-0000-0000-000000000000");
			if (!isSelf) {
				VOptions newOptions = optionsDao.getDefaultOptions();
				selfContact.setOptions(newOptions);
				contactDao.updateVContact(selfContact);
			}
			// update default-contact
			VContact defContact = contactDao.getDefaultContact();
			VOptions defOptions = defContact.getOptions();
			// The default contact must not share the fixed-id options row; when it does, it gets
			// its own copy made by copyOptions.
			boolean isDef = defOptions != null && defOptions.getId().equals("00000000-0000-0000-0000-000000000000");
			if (isDef) {
				defOptions = optionsDao.copyOptions(defOptions);
				defContact.setOptions(defOptions);
				contactDao.updateVContact(defContact);
			}
		}
		finally {
			// The helper is closed even when a query throws, and the SQLException still reaches
			// the caller.
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	private static File getDatabaseFile(Context context) {
		// Where the system keeps the app's vci.db, for any user of the device.
		return context.getDatabasePath("vci.db");
	}
	
	private void createDefaultContacts() throws SQLException {
		final Context ctx = getContext();
		// hidden contact
		final VContactDao vcontactDao = getDao(VContact.class);
		VContact vcontact;
		vcontact = vcontactDao.newHiddenContact(
				ctx.getString(R.string.vcontact_hidden_title), null, null);
		vcontact.setSubtitle(ctx.getString(R.string.vcontact_hidden_subtitle));
		// The order numbers 0, 1 and 2 place the hidden, unknown and default contacts in that
		// order.
		vcontact.setOrderNum(0);
		vcontactDao.createOrUpdate(vcontact);
		// unknown contact
		vcontact = vcontactDao.newUnknownContact(
				ctx.getString(R.string.vcontact_unknown_title), null, null);
		vcontact.setSubtitle(ctx.getString(R.string.vcontact_unknown_subtitle));
		vcontact.setOrderNum(1);
		vcontactDao.createOrUpdate(vcontact);
		// default contact
		vcontact = vcontactDao.newDefaultContact(
				ctx.getString(R.string.vcontact_default_title), null, null);
		vcontact.setSubtitle(ctx.getString(R.string.vcontact_default_subtitle));
		vcontact.setOrderNum(2);
		vcontactDao.createOrUpdate(vcontact);
		// default options
		VOptionsDao optionsDao = getDao(VOptions.class);
		optionsDao.createDefaultOptions();
		// self contact
		vcontact = vcontactDao.newSelfContact("NEW_CONTACT_TEMPLATE", null, null);
		vcontactDao.createOrUpdate(vcontact);
	}
	
	@Override
	protected List<Class<? extends Row>> getRowClasses() {
		return rowClasses;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		super.onCreate(database, connectionSource);
		try {
			createDefaultContacts();
		}
		catch (SQLException e) {
			// Wrapped because onCreate cannot throw SQLException; the failure propagates out of
			// the call that opened the database.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Step i brings version i to i + 1. For example, going from 2 to 4 runs the statements
		// keyed 3 and 4 in that order; a missing key, such as 1, is skipped.
		for (int i = oldVersion; i < newVersion; i++) {
			final String sql = upgradeStatements.get(i + 1);
			if (!TextUtils.isEmpty(sql)) {
				try {
					VOptionsDao dao = getDao(VOptions.class);
					dao.executeRaw(sql);
				}
				catch (SQLException e) {
					LogUtils.logError(e);
					// The message names the target version, for example 3 for the scaleVideo
					// column.
					throw new RuntimeException("Unable to upgrade database to version " + (i + 1));
				}
			}
		}
	}
}

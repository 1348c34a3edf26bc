package org.mitarex.avesha.vcicore.db;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import unnamed.VContactDao;
import unnamed.VOptionsDao;

/**
 * A contact, group or built-in slot with its media. The data columns depend on the type: data1 is
 * the title, data2 the lookup key (Addressbook) or the account name (Group), data3 the contact or
 * group id.
 */
@DatabaseTable(tableName = "vContacts", daoClass = VContactDao.class)
public class VContact extends Row {
	private static final long serialVersionUID = 4470329011523871874L;

	@DatabaseField(columnName = "contactType")
	private ContactType mContactType;

	@DatabaseField(columnName = "data1")
	private String mData1;

	@DatabaseField(columnName = "data2")
	private String mData2;

	@DatabaseField(columnName = "data3")
	private long mData3;

	@DatabaseField(columnName = "subtitle")
	private String mSubtitle;

	@DatabaseField(columnName = "localUrl")
	private String mLocalUrl;

	@DatabaseField(columnName = "localThumb")
	private String mLocalThumb;

	@DatabaseField(columnName = "serverUrl")
	private String mServerUrl;

	@DatabaseField(columnName = "serverThumb")
	private String mServerThumb;

	@DatabaseField(columnName = "orderNum")
	private int mOrderNum;

	@DatabaseField(columnName = "photo")
	private boolean mPhoto;

	@DatabaseField(columnName = "optionsId", foreign = true, foreignAutoRefresh = true)
	private VOptions mOptions;

	public VContact() {}

	/**
	 * Maps the current row of a cursor over vContacts (as VContactDao.selectContacts returns).
	 */
	public static VContact fromCursor(VContactDao dao, Cursor cursor) throws SQLException {
		return dao.mapSelectStarRow(new AndroidDatabaseResults(cursor, null, false));
	}

	/**
	 * Reloads the contact's options from the database. A contact without stored options gets an
	 * unsaved copy of the default options.
	 */
	public static void setOptionsIfNeed(DBOpenHelper helper, VContact contact) throws SQLException {
		VOptionsDao optionsDao = helper.getDao(VOptions.class);
		VOptions options = contact.getOptions();
		if (options != null && optionsDao.refresh(options) > 0) {
			return;
		}
		VOptions defaults = optionsDao.getDefaultOptions();
		if (defaults == null) {
			defaults = optionsDao.createDefaultOptions();
		}
		contact.setOptions(optionsDao.copyOptions(defaults));
	}

	/**
	 * Only address book and group contacts can be deleted; the built-in slots stay.
	 */
	@Override
	public boolean undeletable() {
		return !ContactType.isSetContactType(mContactType);
	}

	public ContactType getContactType() {
		return mContactType;
	}

	public void setContactType(ContactType contactType) {
		mContactType = contactType;
	}

	public String getData1() {
		return mData1;
	}

	public void setData1(String data1) {
		mData1 = data1;
	}

	public String getData2() {
		return mData2;
	}

	public void setData2(String data2) {
		mData2 = data2;
	}

	public long getData3() {
		return mData3;
	}

	public void setData3(long data3) {
		mData3 = data3;
	}

	public String getTitle() {
		return mData1;
	}

	public void setTitle(String title) {
		mData1 = title;
	}

	public String getContactLookup() {
		return mData2;
	}

	public void setContactLookup(String lookupKey) {
		mData2 = lookupKey;
	}

	public String getGroupAccountName() {
		return mData2;
	}

	public void setGroupAccountName(String accountName) {
		mData2 = accountName;
	}

	public long getContactId() {
		return mData3;
	}

	public void setContactId(long contactId) {
		mData3 = contactId;
	}

	public long getGroupId() {
		return mData3;
	}

	public void setGroupId(long groupId) {
		mData3 = groupId;
	}

	public void setSubtitle(String subtitle) {
		mSubtitle = subtitle;
	}

	public String getLocalUrl() {
		return mLocalUrl;
	}

	public void setLocalUrl(String localUrl) {
		mLocalUrl = localUrl;
	}

	public String getLocalThumb() {
		return mLocalThumb;
	}

	public void setLocalThumb(String localThumb) {
		mLocalThumb = localThumb;
	}

	public String getServerlUrl() {
		return mServerUrl;
	}

	public void setServerlUrl(String serverUrl) {
		mServerUrl = serverUrl;
	}

	public String getServerThumb() {
		return mServerThumb;
	}

	public void setServerThumb(String serverThumb) {
		mServerThumb = serverThumb;
	}

	public int getOrderNum() {
		return mOrderNum;
	}

	public void setOrderNum(int orderNum) {
		mOrderNum = orderNum;
	}

	public boolean isPhotoContact() {
		return mPhoto;
	}

	public void setAsPhotoContact(boolean photo) {
		mPhoto = photo;
	}

	public VOptions getOptions() {
		return mOptions;
	}

	public void setOptions(VOptions options) {
		mOptions = options;
	}
}

/*
 * Stores and reads a user's contacts as items of one SimpleDB domain, each keyed by the user id
 * joined to the contact id. uploadToServer flattens a contact into string attributes and fromItem
 * turns each query result back into a contact. Attributes are encrypted except for a fixed set,
 * and the user's own contact (type Self) is not encrypted at all. Three queries are offered: the
 * single Self contact, and paged lists of contacts that have a server URL, either with or without
 * deleted ones. A contact's options live in a separate domain and are fetched through SdbVOptions
 * while an item is decoded, with encryption chosen the same way.
 */
package org.mitarex.avesha.vcicore.aws.sdb;

import android.text.TextUtils;
import android.util.Pair;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;
import com.amazonaws.services.simpledb.util.SimpleDBUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.aws.BaseAwsException;
import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;

import unnamed.FieldCopier;
import unnamed.SdbHelper;
import unnamed.SdbUtils;

public class SdbVContact extends VContact {
	private static final long serialVersionUID = -5788684552293709951L;
	private static final String TAG = SdbVContact.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	private static final String DOMAIN = "vci_v2_vcontact";

	private static final String USER_ID = "userId";
	private static final String DATE_SYNC = "dateSync";
	// Attributes stored without encryption
	private static final Set<String> NOT_CRYPTED_ATTRS;

	static {
		Set<String> set = new HashSet<String>();
		set.add(USER_ID);
		set.add("deleted");
		set.add("contactType");
		set.add("orderNum");
		NOT_CRYPTED_ATTRS = Collections.unmodifiableSet(set);
	}

	private String mUserId;
	/**
	 * Time of the last upload, set by uploadToServer or read back from the dateSync attribute.
	 */
	private Date mDateSync;
	/**
	 * SimpleDB item name, built as userId + "-" + contact id, e.g. "u1-42".
	 */
	private String mItemName;

	public String getUserId() {
		return mUserId;
	}

	public Date getDateSync() {
		return mDateSync;
	}

	public String getItemName() {
		return mItemName;
	}

	/**
	 * Deletes the whole item, since no attribute names are given; the contact must carry the item
	 * name from an upload or a query.
	 */
	public static void delete(AmazonSimpleDB simpleDB, SdbVContact contact) {
		DeleteAttributesRequest dar = new DeleteAttributesRequest(DOMAIN,
				contact.mItemName);
		simpleDB.deleteAttributes(dar);
	}

	/**
	 * Returns (serverUrl, serverThumb) for the Self contact only when both are non-empty; it
	 * returns null when there is no Self contact or either value is missing.
	 */
	public static Pair<String, String> getSelfVideo(AmazonSimpleDB simpleDB,
			String userId) throws BaseAwsException, BaseCryptoException {
		SdbVContact selfContact = getSelfContact(simpleDB, userId);
		if (selfContact != null) {
			String serverVideoUrl = selfContact.getServerlUrl();
			String serverThumb = selfContact.getServerThumb();
			// check: serverVideoUrl, serverThumb should not be NULL
			// if NULL - video NOT yet uploaded to server
			if (!TextUtils.isEmpty(serverVideoUrl)
					&& !TextUtils.isEmpty(serverThumb)) {
				return new Pair<String, String>(serverVideoUrl, serverThumb);
			}
		}
		return null;
	}

	/**
	 * Consistent read makes a Self contact written just before visible here. If several items
	 * match, only the first is used; if none match, the result is null.
	 */
	public static SdbVContact getSelfContact(AmazonSimpleDB simpleDB,
			String userId) throws BaseAwsException, BaseCryptoException {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ")
				.append(SimpleDBUtils.quoteName(DOMAIN));
		sb.append(" where ").append(USER_ID).append(" = ")
				.append(SimpleDBUtils.quoteValue(userId));
		sb.append(" and ").append("contactType").append(" = ")
				.append(SimpleDBUtils.quoteValue(ContactType.Self.toString()));

		// To ensure consistency
		SelectRequest selectRequest = new SelectRequest(sb.toString())
				.withConsistentRead(true);
		List<Item> items = simpleDB.select(selectRequest).getItems();

		SdbVContact selfContact = null;
		if (items.size() > 0) {
			Item item = items.get(0);
			selfContact = fromItem(simpleDB, userId, item);
		}

		return selfContact;
	}

	public static Pair<List<SdbVContact>, String> select(
			AmazonSimpleDB simpleDB, String userId, String nextToken)
			throws BaseAwsException, BaseCryptoException {
		return queryContacts(simpleDB, userId, nextToken, false);
	}

	public static Pair<List<SdbVContact>, String> selectAll(
			AmazonSimpleDB simpleDB, String userId, String nextToken)
			throws BaseAwsException, BaseCryptoException {
		return queryContacts(simpleDB, userId, nextToken, true);
	}

	/**
	 * Returns one page of results together with the token for the next page; passing that token
	 * back continues the query, and SimpleDB gives no token once the last page is read. The isAll
	 * flag drops the deleted = 'false' filter, so deleted contacts are included.
	 */
	private static Pair<List<SdbVContact>, String> queryContacts(
			AmazonSimpleDB simpleDB, String userId, String nextToken,
			boolean isAll) throws BaseAwsException, BaseCryptoException {
		List<SdbVContact> contacts = new ArrayList<SdbVContact>();
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ")
				.append(SimpleDBUtils.quoteName(DOMAIN));
		sb.append(" where ").append(USER_ID)
				.append(" = ").append(SimpleDBUtils.quoteValue(userId));

		// Keeps only items whose serverUrl attribute is present and not the empty string written
		// by uploadToServer for a missing URL.
		sb.append(" and ").append("serverUrl").append(" is not null and ")
				.append("serverUrl").append(" !='' ");
		if (!isAll) {
			sb.append(" and ").append("deleted").append(" = 'false'");
		}

		String query = sb.toString();

		// To ensure consistency
		SelectRequest selectRequest = new SelectRequest(query)
				.withConsistentRead(true);

		if (nextToken != null) {
			selectRequest.setNextToken(nextToken);
		}
		SelectResult selectResult = simpleDB.select(selectRequest);
		String nextTokenRes = selectResult.getNextToken();

		List<Item> response = selectResult.getItems();
		for (Item item : response) {
			SdbVContact contact = fromItem(simpleDB, userId, item);
			contacts.add(contact);
		}

		return new Pair<List<SdbVContact>, String>(contacts, nextTokenRes);
	}

	/**
	 * Copies the contact into a new SdbVContact, writes every field as a replacing attribute
	 * (replace = true overwrites earlier values instead of adding more values), and returns the
	 * copy with its user id, item name and sync time filled in.
	 */
	public static SdbVContact uploadToServer(AmazonSimpleDB simpleDB,
			VContact vContact, String userId) throws BaseAwsException,
			BaseCryptoException {
		SdbVContact mine = new SdbVContact();
		FieldCopier.copy(vContact, mine);
		mine.mUserId = userId;
		mine.mItemName = mine.mUserId + "-" + mine.getId();

		// The same instant is written to dateSync and stored in mDateSync, so the returned object
		// matches the server copy.
		Date created = new Date(System.currentTimeMillis());
		List<ReplaceableAttribute> attrs = new ArrayList<ReplaceableAttribute>();
		attrs.add(new ReplaceableAttribute(USER_ID, mine.getUserId(), true));
		attrs.add(new ReplaceableAttribute(DATE_SYNC, SimpleDBUtils
				.encodeDate(created), true));

		attrs.add(new ReplaceableAttribute("_id", mine.getId(), true));
		attrs.add(new ReplaceableAttribute("created", (mine.getCreated() == null) ? ""
				: SimpleDBUtils.encodeDate(mine.getCreated()), true));
		attrs.add(new ReplaceableAttribute("deleted", String.valueOf(mine
				.isDeleted()), true));

		// Null or empty strings are written as "", which fromItem reads back as an empty string
		// rather than null.
		attrs.add(new ReplaceableAttribute("localUrl", TextUtils
				.isEmpty(mine.getLocalUrl()) ? "" : mine.getLocalUrl(), true));
		attrs.add(new ReplaceableAttribute("serverUrl", TextUtils
				.isEmpty(mine.getServerlUrl()) ? "" : mine.getServerlUrl(),
				true));
		attrs.add(new ReplaceableAttribute("serverThumb", TextUtils
				.isEmpty(mine.getServerThumb()) ? "" : mine.getServerThumb(),
				true));

		attrs.add(new ReplaceableAttribute("contactType", mine.getContactType()
				.toString(), true));
		attrs.add(new ReplaceableAttribute("data1", TextUtils.isEmpty(mine
				.getData1()) ? "" : mine.getData1(), true));
		attrs.add(new ReplaceableAttribute("data2", TextUtils.isEmpty(mine
				.getData2()) ? "" : mine.getData2(), true));
		// Zero padding to 10 digits makes string order match number order in SimpleDB, e.g. 42
		// becomes "0000000042".
		attrs.add(new ReplaceableAttribute("data3", SimpleDBUtils
				.encodeZeroPadding(mine.getData3(), 10), true));

		VOptions vOptions = mine.getOptions();
		// Only the options id is stored here; the options themselves are written separately to the
		// SdbVOptions domain.
		attrs.add(new ReplaceableAttribute("optionsId",
				(vOptions == null) ? "" : vOptions.getId(), true));

		attrs.add(new ReplaceableAttribute("orderNum", SimpleDBUtils
				.encodeZeroPadding(mine.getOrderNum(), 10), true));

		// Self contacts stay in plain text; fromItem relies on this when it finds contactType
		// equal to Self and skips decryption.
		if (mine.getContactType() != ContactType.Self) {
			SdbUtils.encryptAttributes(attrs, App.getCrypto(), NOT_CRYPTED_ATTRS); // encrypt attributes
		}

		PutAttributesRequest putRequest = new PutAttributesRequest(DOMAIN,
				mine.getItemName(), attrs);
		SdbHelper.putAttributesOrThrow(simpleDB, putRequest);

		// Set only after the put call has returned.
		mine.mDateSync = created;

		return mine;
	}

	/**
	 * Decodes one result item into a contact. It decrypts first, because every value read below
	 * must be in plain text, and it may make one more request per item to load the linked options.
	 */
	private static SdbVContact fromItem(AmazonSimpleDB simpleDB, String userId,
			Item item) throws BaseAwsException, BaseCryptoException {
		List<Attribute> attrs = item.getAttributes();

		// Self not encrypted
		String selfType = ContactType.Self.toString();
		boolean isSelf = false;
		// contactType is in NOT_CRYPTED_ATTRS, so it can be compared before decryption.
		for (Attribute attr : attrs) {
			if ("contactType".equals(attr.getName())
					&& selfType.equals(attr.getValue())) {
				isSelf = true;
				break;
			}
		}

		if (!isSelf) {
			SdbUtils.decryptAttributes(attrs, App.getCrypto(), NOT_CRYPTED_ATTRS); // decrypt attributes
		}

		SdbVContact contact = new SdbVContact();
		contact.mItemName = item.getName();

		for (Attribute attr : attrs) {
			String name = attr.getName();
			String value = attr.getValue();

			if (USER_ID.equals(name)) {
				contact.mUserId = value;
			} else if (DATE_SYNC.equals(name)) {
				contact.mDateSync = SdbUtils.decodeDate(value);
			} else if ("_id".equals(name)) {
				contact.setId(value);
			} else if ("created".equals(name)) {
				contact.setCreated(SdbUtils.decodeDate(value));
			} else if ("deleted".equals(name)) {
				contact.setDeleted(Boolean.parseBoolean(value));
			} else if ("localUrl".equals(name)) {
				contact.setLocalUrl(value);
			} else if ("serverUrl".equals(name)) {
				contact.setServerlUrl(value);
			} else if ("serverThumb".equals(name)) {
				contact.setServerThumb(value);
			} else if ("contactType".equals(name)) {
				// valueOf throws IllegalArgumentException for a name that is not a ContactType
				// constant.
				contact.setContactType(ContactType.valueOf(value));
			} else if ("data1".equals(name)) {
				contact.setData1(value);
			} else if ("data2".equals(name)) {
				contact.setData2(value);
			} else if ("data3".equals(name)) {
				contact.setData3(SimpleDBUtils.decodeZeroPaddingInt(value));
			} else if ("optionsId".equals(name)) {
				// An empty optionsId means no options were attached on upload. Otherwise the
				// options are loaded with encryption on for every contact except Self, matching
				// how the contact was stored.
				if (!TextUtils.isEmpty(value)) {
					SdbVOptions vOptions = SdbVOptions.loadFormServer(simpleDB,
							userId, value, !isSelf);
					if (vOptions != null) {
						contact.setOptions(vOptions);
					}
				}
			} else if ("orderNum".equals(name)) {
				contact.setOrderNum(SimpleDBUtils.decodeZeroPaddingInt(value));
			}
		}

		return contact;
	}

}

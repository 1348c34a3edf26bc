/*
 * Stores and reads a contact's option settings as items of their own SimpleDB domain, named user
 * id plus "-" plus options id. uploadToServer writes every setting as a replacing string
 * attribute, optionally encrypting all but the user id. loadFormServer fetches the item by the
 * same name and parses it back into an SdbVOptions. The caller picks the encrypt flag for both
 * calls, and it must be the same for a given item, or stored values would be parsed in the wrong
 * form.
 */
package org.mitarex.avesha.vcicore.aws.sdb;

import android.text.TextUtils;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.GetAttributesRequest;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.util.SimpleDBUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.aws.BaseAwsException;
import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;
import org.mitarex.avesha.vcicore.db.AnswerControl;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.ui.InCallWindowStyle;
import org.mitarex.avesha.vcicore.ui.RotateVideo;

import unnamed.FieldCopier;
import unnamed.SdbHelper;
import unnamed.SdbUtils;

public class SdbVOptions extends VOptions {
	private static final long serialVersionUID = -7479827417663363291L;
	private static final String TAG = SdbVOptions.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static final String DOMAIN = "vci_v2_voptions";

	private static final String USER_ID = "userId";

	// Attributes stored without encryption
	private static final Set<String> NOT_CRYPTED_ATTRS;

	static {
		Set<String> set = new HashSet<String>();
		set.add(USER_ID);
		NOT_CRYPTED_ATTRS = Collections.unmodifiableSet(set);
	}

	private String mUserId;
	/**
	 * Same "userId-optionsId" form that loadFormServer rebuilds from its arguments.
	 */
	private String mItemName;

	public String getUserId() {
		return mUserId;
	}

	public String getItemName() {
		return mItemName;
	}

	/**
	 * Removes the whole item; the options must carry an item name from upload or load.
	 */
	public static void delete(AmazonSimpleDB simpleDB, SdbVOptions options) {
		DeleteAttributesRequest dar = new DeleteAttributesRequest(DOMAIN,
				options.mItemName);
		simpleDB.deleteAttributes(dar);
	}

	/**
	 * Returns the uploaded copy, or null when putAttributesOrThrow returns false.
	 */
	public static SdbVOptions uploadToServer(AmazonSimpleDB simpleDB,
			VOptions vOptions, String userId, boolean encrypt)
			throws BaseAwsException, BaseCryptoException {
		SdbVOptions mine = new SdbVOptions();
		FieldCopier.copy(vOptions, mine);
		mine.mUserId = userId;
		mine.mItemName = mine.mUserId + "-" + mine.getId();

		List<ReplaceableAttribute> attrs = new ArrayList<ReplaceableAttribute>();
		attrs.add(new ReplaceableAttribute(USER_ID, mine.getUserId(), true));

		attrs.add(new ReplaceableAttribute("_id", mine.getId(), true));
		attrs.add(new ReplaceableAttribute("created", (mine.getCreated() == null) ? ""
				: SimpleDBUtils.encodeDate(mine.getCreated()), true));
		attrs.add(new ReplaceableAttribute("deleted", String.valueOf(mine
				.isDeleted()), true));

		// Numbers are zero-padded to 10 digits so stored strings sort in numeric order.
		attrs.add(new ReplaceableAttribute("videoStartPos", SimpleDBUtils
				.encodeZeroPadding(mine.getVideoStartPos(), 10), true));
		attrs.add(new ReplaceableAttribute("muteDefRingtone", String
				.valueOf(mine.isMuteDefaultRingtone()), true));
		attrs.add(new ReplaceableAttribute("videoSoundVolume", SimpleDBUtils
				.encodeZeroPadding(mine.getVideoSoundVolume(), 10), true));
		attrs.add(new ReplaceableAttribute("muteVideoRingtone", String
				.valueOf(mine.isMuteVideoRingtone()), true));

		attrs.add(new ReplaceableAttribute("speak", String.valueOf(mine.isSpeak()),
				true));
		attrs.add(new ReplaceableAttribute("speakName", TextUtils.isEmpty(mine
				.getSpeakText()) ? "" : mine.getSpeakText(), true));

		// A null enum is written as "", which loadFormServer turns back into a default value.
		attrs.add(new ReplaceableAttribute("inCallStyle", (mine
				.getInCallStyle() == null) ? "" : mine.getInCallStyle()
				.toString(), true));
		attrs.add(new ReplaceableAttribute("showFlags", SimpleDBUtils
				.encodeZeroPadding(mine.getShowFlags(), 10), true));
		// The 1000000000 offset is added before padding so negative ints still encode as
		// non-negative digits, e.g. -1 becomes "0999999999"; decodeRealNumberRangeInt subtracts it
		// again.
		attrs.add(new ReplaceableAttribute("bgrColor", SimpleDBUtils
				.encodeRealNumberRange(mine.getBgrColor(), 10, 1000000000), true));
		attrs.add(new ReplaceableAttribute("answerButtons", (mine
				.getAnswerControl() == null) ? "" : mine.getAnswerControl()
				.toString(), true));

		attrs.add(new ReplaceableAttribute("windowsHeight", SimpleDBUtils
				.encodeZeroPadding(mine.getWindowsHeight(), 10), true));
		attrs.add(new ReplaceableAttribute("rotateVideo", (mine.getRotateVideo() == null) ? ""
				: mine.getRotateVideo().toString(), true));
		attrs
				.add(new ReplaceableAttribute("scaleVideo", SimpleDBUtils
						.encodeZeroPadding(mine.getScaleVideo(), 10), true));

		if (encrypt) {
			SdbUtils.encryptAttributes(attrs, App.getCrypto(), NOT_CRYPTED_ATTRS); // encrypt attributes
		}

		PutAttributesRequest putRequest = new PutAttributesRequest(DOMAIN,
				mine.getItemName(), attrs);
		if (SdbHelper.putAttributesOrThrow(simpleDB, putRequest)) {
			return mine;
		} else {
			return null;
		}
	}

	public static SdbVOptions loadFormServer(AmazonSimpleDB simpleDB,
			String userId, String vOptionsId, boolean encrypt)
			throws BaseAwsException, BaseCryptoException {
		// Must match the item name built in uploadToServer, e.g. "u1-7".
		String itemName = userId + "-" + vOptionsId;	
		
		GetAttributesRequest getRequest = new GetAttributesRequest(DOMAIN,
				itemName);
		// A missing item gives no attributes, so the result then has only its item name set and
		// every other field at its default.
		List<Attribute> attrs = SdbHelper.getAttributesOrThrow(simpleDB, getRequest).getAttributes();

		if (encrypt) {
			SdbUtils.decryptAttributes(attrs, App.getCrypto(), NOT_CRYPTED_ATTRS); // decrypt attributes
		}

		SdbVOptions vOptions = new SdbVOptions();
		for (Attribute attr : attrs) {

			String name = attr.getName();
			String value = attr.getValue();

			if (USER_ID.equals(name)) {
				vOptions.mUserId = value;
			} else if ("_id".equals(name)) {
				vOptions.setId(value);
			} else if ("created".equals(name)) {
				vOptions.setCreated(SdbUtils.decodeDate(value));
			} else if ("deleted".equals(name)) {
				vOptions.setDeleted(Boolean.parseBoolean(value));
			} else if ("videoStartPos".equals(name)) {
				vOptions.setVideoStartPos(SimpleDBUtils
						.decodeZeroPaddingLong(value));
			} else if ("muteDefRingtone".equals(name)) {
				vOptions.setMuteDefaultRingtone(Boolean.parseBoolean(value));
			} else if ("videoSoundVolume".equals(name)) {
				vOptions.setVideoSoundVolume(SimpleDBUtils
						.decodeZeroPaddingFloat(value));
			} else if ("muteVideoRingtone".equals(name)) {
				vOptions.setMuteVideoRingtone(Boolean.parseBoolean(value));
			} else if ("speak".equals(name)) {
				vOptions.setSpeak(Boolean.parseBoolean(value));
			} else if ("speakName".equals(name)) {
				vOptions.setSpeakText(value);
			} else if ("inCallStyle".equals(name)) {
				// An empty value maps to the default style; any other name that is not a constant
				// makes valueOf throw IllegalArgumentException.
				vOptions.setInCallStyle(TextUtils.isEmpty(value) ? 
						InCallWindowStyle.getDefaultStyle() : InCallWindowStyle.valueOf(value));
			} else if ("showFlags".equals(name)) {
				vOptions.setShowFlags(SimpleDBUtils
						.decodeZeroPaddingInt(value));
			} else if ("bgrColor".equals(name)) {
				// Uses the same offset as the encoding in uploadToServer; changing one without the
				// other shifts every stored value.
				vOptions.setBgrColor(SimpleDBUtils
						.decodeRealNumberRangeInt(value, 1000000000));
			} else if ("answerButtons".equals(name)) {
				vOptions.setAnswerControl(TextUtils.isEmpty(value) ? 
						AnswerControl.getDefault() : AnswerControl.valueOf(value));
			} else if ("windowsHeight".equals(name)) {
				vOptions.setWindowsHeight(SimpleDBUtils
						.decodeZeroPaddingInt(value));
			} else if ("rotateVideo".equals(name)) {
				vOptions.setRotateVideo(TextUtils.isEmpty(value) ? 
						RotateVideo.None : RotateVideo.valueOf(value));
			} else if ("scaleVideo".equals(name)) {
				vOptions.setScaleVideo(SimpleDBUtils
						.decodeZeroPaddingFloat(value));
			}
		}
		// Set from the arguments rather than from the response, so it is filled in even when the
		// item was not found.
		vOptions.mItemName = itemName;
		return vOptions;
	}

}

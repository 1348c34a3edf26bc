package org.mitarex.avesha.vcicore.aws.sdb;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.GetAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.util.SimpleDBUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.mitarex.avesha.vcicore.aws.BaseAwsException;

import unnamed.SdbHelper;
import unnamed.SdbUtils;

/**
 * A user item in the "vci_v2_users" domain, keyed by id. mExists and mLock reflect the last read
 * or save. The item also holds the phone number, the last verification code, the creation date and
 * the gift days; the subscription runs for the gift days from the creation date.
 */
public final class SdbUser implements Serializable {
    private static final long serialVersionUID = 9190382491513680523L;
    private final String mId;
    private boolean mExists;
    private boolean mLock;
    private String mPhone;
    private String mCode;
    private long mCreated;
    private int mGiftDays;

    private SdbUser(String id){
        mId = id;
    }

    /**
     * A new user, not yet on the server, with a fresh id.
     */
    public static SdbUser create(String phone) {
        SdbUser user = new SdbUser(UUID.randomUUID().toString());
        user.mPhone = phone;
        return user;
    }

    /**
     * An empty attribute list means there is no such item, and mExists and mLock stay false.
     */
    private static void loadAttributes(AmazonSimpleDB sdb, SdbUser user) throws BaseAwsException {
        GetAttributesRequest request = new GetAttributesRequest("vci_v2_users", user.mId);
        applyAttributes(user, SdbHelper.getAttributesOrThrow(sdb, request).getAttributes());
    }

    private static void applyAttributes(SdbUser user, List<Attribute> attributes) {
        if (attributes.size() > 0) {
            user.mExists = true;
            for (Attribute attribute : attributes) {
                String name = attribute.getName();
                String value = attribute.getValue();

                if ("lock".equals(name)){
                    user.mLock = SdbHelper.parseBoolean(value);
                } else if ("phone".equals(name)) {
                    user.mPhone = value;
                } else if ("code".equals(name)) {
                    user.mCode = value;
                } else if ("created".equals(name)) {
                    Date created = SdbUtils.decodeDate(value);
                    user.mCreated = created != null ? created.getTime() : 0L;
                } else if ("giftDays".equals(name)) {
                    user.mGiftDays = SimpleDBUtils.decodeZeroPaddingInt(value);
                }
            }
        }
    }

    /**
     * The user whose item holds this phone number, or null when there is none.
     */
    public static SdbUser findByPhone(AmazonSimpleDB sdb, String phone) throws BaseAwsException {
        String query = "select * from " + SdbHelper.quoteName("vci_v2_users") + " where phone = " + SdbHelper.quoteValue(phone);
        List<Item> items;
        try {
            items = sdb.select(new SelectRequest(query).withConsistentRead(true)).getItems();
        } catch (AmazonClientException e) {
            throw new BaseAwsException(e);
        }
        if (items.isEmpty()) {
            return null;
        }
        SdbUser user = new SdbUser(items.get(0).getName());
        applyAttributes(user, items.get(0).getAttributes());
        return user;
    }

    public static int getGiftDays(AmazonSimpleDB sdb, String id) throws BaseAwsException {
        return readFromServer(sdb, id).mGiftDays;
    }

    public static void setGiftDays(AmazonSimpleDB sdb, String id, int days) throws BaseAwsException {
        List<ReplaceableAttribute> attributes = new ArrayList<>();
        attributes.add(new ReplaceableAttribute("giftDays", SimpleDBUtils.encodeZeroPadding(days, 5), true));
        SdbHelper.putAttributesOrThrow(sdb, new PutAttributesRequest("vci_v2_users", id, attributes));
    }

    /**
     * Deletes the whole user item.
     */
    public static void delete(AmazonSimpleDB sdb, String id) throws BaseAwsException {
        try {
            sdb.deleteAttributes(new DeleteAttributesRequest("vci_v2_users", id));
        } catch (AmazonClientException e) {
            throw new BaseAwsException(e);
        }
    }

    public static SdbUser readFromServer(AmazonSimpleDB sdb, String id)throws BaseAwsException {
        SdbUser sdbUser = new SdbUser(id);
        loadAttributes(sdb, sdbUser);
        return sdbUser;
    }

    /**
     * Puts the user's lock flag, phone, code and creation date (set now for a new user) under the
     * user's id, then sets mExists from the helper's result and returns it.
     */
    public static boolean saveToServer(AmazonSimpleDB sdb, SdbUser user) throws BaseAwsException{
        if (user.mCreated == 0L) {
            user.mCreated = System.currentTimeMillis();
        }
        List<ReplaceableAttribute> attributes = new ArrayList<>();
        attributes.add(new ReplaceableAttribute("lock", String.valueOf(user.mLock), true));
        attributes.add(new ReplaceableAttribute("created", SimpleDBUtils.encodeDate(new Date(user.mCreated)), true));
        if (user.mPhone != null) {
            attributes.add(new ReplaceableAttribute("phone", user.mPhone, true));
        }
        if (user.mCode != null) {
            attributes.add(new ReplaceableAttribute("code", user.mCode, true));
        }
        PutAttributesRequest request = new PutAttributesRequest("vci_v2_users", user.getId(), attributes);

        user.mExists = SdbHelper.putAttributesOrThrow(sdb, request);
        return user.mExists;
    }

    public String getId() {
        return mId;
    }

    public boolean isExists() {
        return mExists;
    }

    public boolean isLock() {
        return mLock;
    }

    /**
     * True once the gift days counted from the creation date have run out.
     */
    public boolean isSubExpired() {
        return System.currentTimeMillis() >= mCreated + mGiftDays * 86400000L;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    @Override
    public String toString() {
        return "SdbUser{" +
                "mId='" + mId + '\'' +
                ", mExists=" + mExists +
                ", mLock=" + mLock +
                '}';
    }
}

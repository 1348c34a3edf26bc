package org.mitarex.avesha.vcicore.aws.sdb;

import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.GetAttributesRequest;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;

import java.io.Serializable;
import java.util.List;

import org.mitarex.avesha.vcicore.aws.BaseAwsException;

import unnamed.SdbHelper;

/**
 * A user item in the "vci_v2_users" domain, keyed by id. mExists and mLock reflect the last read
 * or save.
 */
public final class SdbUser implements Serializable {
    private static final long serialVersionUID = 9190382491513680523L;
    private final String mId;
    private boolean mExists;
    private boolean mLock;

    private SdbUser(String id){
        mId = id;
    }

    /**
     * An empty attribute list means there is no such item, and mExists and mLock stay false. Only
     * the "lock" attribute is read; any others are ignored.
     */
    private static void loadAttributes(AmazonSimpleDB sdb, SdbUser user) throws BaseAwsException {
        GetAttributesRequest request = new GetAttributesRequest("vci_v2_users", user.mId);
        List<Attribute> attributes = SdbHelper.getAttributesOrThrow(sdb, request).getAttributes();
        if (attributes.size() > 0) {
            user.mExists = true;
            for (Attribute attribute : attributes) {
                String name = attribute.getName();
                String value = attribute.getValue();

                if ("lock".equals(name)){
                    user.mLock = SdbHelper.parseBoolean(value);
                }
            }
        }
    }

    public static SdbUser readFromServer(AmazonSimpleDB sdb, String id)throws BaseAwsException {
        SdbUser sdbUser = new SdbUser(id);
        loadAttributes(sdb, sdbUser);
        return sdbUser;
    }

    /**
     * Sends a put for the user's id with a null attribute list, then sets mExists from the
     * helper's result and returns it.
     */
    public static boolean saveToServer(AmazonSimpleDB sdb, SdbUser user) throws BaseAwsException{
        PutAttributesRequest request = new PutAttributesRequest("vci_v2_users", user.getId(), null);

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

    @Override
    public String toString() {
        return "SdbUser{" +
                "mId='" + mId + '\'' +
                ", mExists=" + mExists +
                ", mLock=" + mLock +
                '}';
    }
}

/*
 * ORMLite entity for the foundFriends table, read and written through FoundFriendDao. It extends
 * Row, keeps six string columns behind plain getters and setters, and reports itself as deletable.
 */
package org.mitarex.avesha.vcicore.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.FoundFriendDao;

@DatabaseTable(tableName  = FoundFriend.TABLE_NAME, daoClass = FoundFriendDao.class)
public class FoundFriend extends Row {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -5354883625038280728L;

	public static final String TABLE_NAME = "foundFriends";

	@DatabaseField(columnName = "userId")
	private String userId;

	/**
	 * The Java field is serverlUrl but the column is serverUrl, so database queries must use the
	 * column name.
	 */
	@DatabaseField(columnName = "serverUrl")
	private String serverlUrl;

	@DatabaseField(columnName = "serverThumb")
	private String serverThumb;

	@DatabaseField(columnName = "lookupKey")
	private String lookupKey;
	
	@DatabaseField(columnName = "urlVideo")
	private String urlVideo;
	
	@DatabaseField(columnName = "urlThumb")
	private String urlThumb;


	@Override
	public boolean undeletable() {
		// Returns false, so rows of this table are never reported as undeletable.
		return false;
	}	

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
	
	public void setServerlUrl(String serverlUrl) {
		this.serverlUrl = serverlUrl;
	}

	public String getServerlUrl() {
		return serverlUrl;
	}

	public void setServerThumb(String serverThumb) {
		this.serverThumb = serverThumb;
	}

	public String getServerThumb() {
		return serverThumb;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public String getUrlVideo() {
		return urlVideo;
	}

	public void setUrlVideo(String urlVideo) {
		this.urlVideo = urlVideo;
	}

	public String getUrlThumb() {
		return urlThumb;
	}

	public void setUrlThumb(String urlThumb) {
		this.urlThumb = urlThumb;
	}


}

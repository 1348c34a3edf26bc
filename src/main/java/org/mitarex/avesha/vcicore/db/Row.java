/*
 * Base class for every stored entity, keyed by a String _id column. Equality and hash codes use
 * the id alone, so two rows with the same id, or two rows without one, are equal whatever their
 * other fields. mChanged has no DatabaseField annotation, so it is kept only in memory; RowDao
 * sets it on insert and on update.
 */
package org.mitarex.avesha.vcicore.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public abstract class Row implements Serializable {
	private static final long serialVersionUID = 6399833529893870151L;
	
	@DatabaseField(columnName = "_id", id = true)
	private String mId;
	
	/**
	 * Дата создания
	 */
	@DatabaseField(columnName = "created", dataType = DataType.DATE_LONG)
	@Deprecated
	private Date mCreated;
	
	/**
	 * Признак удаления для приложения.
	 */
	@DatabaseField(columnName = "deleted")
	@Deprecated
	private boolean mDeleted;
	
	@DatabaseField(columnName = "modified")
	@Deprecated
	private boolean mModified;
	
	/**
	 * Признак, что запись изменена.
	 */
	private boolean mChanged;

	/**
	 * Package-private, so only classes in this package can extend Row.
	 */
	Row() {}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Row)) {
			return false;
		}
		Row t = (Row)obj;
		if (mId == null) {
			if (t.mId != null) {
				return false;
			}
		} else if (!mId.equals(t.mId)) {
			return false;
		}
		return true;
	}
	
	public Date getCreated() {
		return mCreated;
	}
	
	public String getId() {
		return mId;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Matches equals: the result is 31 for a null id, otherwise 31 plus the id's hash.
		result = prime * result + ((mId == null) ? 0 : mId.hashCode());
		return result;
	}
	
	public boolean isDeleted() {
		return mDeleted;
	}
	
	public boolean isChanged() {
		return mChanged;
	}
	
	/**
	 * @return Запрет удаления записи из БД текущего приложения.
	 */
	public abstract boolean undeletable();
	
	public void setChanged(boolean changed) {
		mChanged = changed;
	}
	
	public void setCreated(Date created) {
		mCreated = created;
	}
	
	public void setDeleted(boolean deleted) {
		mDeleted = deleted;
	}
	
	public void setId(String id) {
		mId = id;
	}
	
	public void setModified(boolean modified) {
		mModified = modified;
	}
	
	@Override
	public String toString() {
		return "[_id = " + getId() + "]";
	}
}

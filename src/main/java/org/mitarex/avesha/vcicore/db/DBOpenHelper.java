package org.mitarex.avesha.vcicore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * ORMLite helper that creates one table for each row class of the subclass.
 */
public abstract class DBOpenHelper extends OrmLiteSqliteOpenHelper {
	public static final String PREFS_NAME = DBOpenHelper.class.getSimpleName();

	private final Context mContext;

	public DBOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	protected abstract List<Class<? extends Row>> getRowClasses();

	/**
	 * Deletes every row of the class's table.
	 */
	public void clearTable(Class<? extends Row> rowClass) throws SQLException {
		TableUtils.clearTable(getConnectionSource(), rowClass);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<? extends Row> rowClass : getRowClasses()) {
				TableUtils.createTable(connectionSource, rowClass);
			}
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}

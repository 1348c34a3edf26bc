/*
 * Generic ORMLite DAO for Row subclasses with String ids. The overridden create, update and delete
 * send every write through insertRow, updateRow and deleteRow, which keep the row's changed flag
 * and refuse to delete undeletable rows. The query helpers build AND-joined WHERE clauses from a
 * map of column names to values, optionally with a comparison per column and a raw ORDER BY.
 */
package org.mitarex.avesha.vcicore.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import unnamed.LogUtils;

public abstract class RowDao<T extends Row> extends BaseDaoImpl<T, String> {
	/**
	 * Operator applied to one column in buildComparisonQuery.
	 */
	public static enum Comparison {
		Equal, GreaterThan, GreaterThanEqual, LessThan, LessThanEqual, Like, NotEqual
	}
	
	protected RowDao(ConnectionSource connectionSource, Class dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public int insertRow(T row) throws SQLException {
		// super.create is needed here, because create is overridden to call insertRow and calling
		// it would recurse without end.
		int result = super.create(row);
		row.setChanged(true);
		return result;
	}

	protected Cursor queryCursor(QueryBuilder<T, String> queryBuilder) throws SQLException {
		CloseableIterator<T> it;
		if (queryBuilder != null) {
			PreparedQuery<T> pq = queryBuilder.prepare();
			it = iterator(pq);
		} else {
			it = iterator();
		}
		
		// The iterator is not closed here; the returned Android cursor is the only handle to these
		// results. The cast holds only for ORMLite's Android backend.
		AndroidDatabaseResults results = (AndroidDatabaseResults)it.getRawResults();
		return results.getRawCursor();
	}

	protected QueryBuilder<T, String> buildEqualQuery(Map<String, Object> fields, String orderBy)
			throws SQLException {
		checkForInitialized();
		QueryBuilder<T, String> qb = queryBuilder();
		Where<T, String> w = qb.where();
		for (Entry<String, Object> entry : fields.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			// Each entry adds one clause, and and(n) then joins the last n clauses; for example,
			// {name: "a", type: 2} gives name = 'a' AND type = 2.
			w.eq(name, value);
		}
		// An empty map leaves no clause to join; queryByFields returns an empty list before it
		// gets here.
		w.and(fields.size());
		if (!TextUtils.isEmpty(orderBy)) {
			qb.orderByRaw(orderBy);
		}
		return qb;
	}

	public List<T> findByFields(HashMap<String, Object> fields) throws SQLException {
		return findByFieldsOrdered(fields, null);
	}

	public List<T> findByFieldsOrdered(HashMap<String, Object> fields, String orderByRaw)
			throws SQLException {
		List<T> list;
		// A null or empty map means no filter: all rows are returned, sorted by orderByRaw when it
		// is given.
		if ((fields != null) && (fields.size() > 0)) {
			list = queryByFields(fields, orderByRaw);
		} else if (TextUtils.isEmpty(orderByRaw)) {
			list = queryForAll();
		} else {
			QueryBuilder<T, String> queryBuilder = queryBuilder();
			queryBuilder.orderByRaw(orderByRaw);
			PreparedQuery<T> query = queryBuilder.prepare();
			list = query(query);
		}
		return list;
	}

	protected T newRow() {
		try {
			final Class dataClass = getDataClass();
			@SuppressWarnings("unchecked")
			final T result = (T)dataClass.newInstance();
			return result;
		} catch (InstantiationException | IllegalAccessException e) {
			LogUtils.logError(e);
			return null;
		}
	}

	public int updateRow(T row) throws SQLException {
		int result = super.update(row);
		// An updated row counts as saved, so its changed flag is cleared; insertRow sets it
		// instead.
		row.setChanged(false);
		return result;
	}
	
	protected QueryBuilder<T, String> buildComparisonQuery(Map<Pair<String, Comparison>, Object> fields,
			String orderBy)
					throws SQLException {
		checkForInitialized();
		QueryBuilder<T, String> qb = queryBuilder();
		Where<T, String> w = qb.where();
		for (Entry<Pair<String, Comparison>, Object> entry : fields.entrySet()) {
			Object value = entry.getValue();
			Pair<String, Comparison> p = entry.getKey();
			final String name = p.first;
			switch (p.second) {
			case Equal:
				w.eq(name, value);
				break;
				
			case GreaterThan:
				w.gt(name, value);
				break;
				
			case GreaterThanEqual:
				w.ge(name, value);
				break;
				
			case LessThan:
				w.lt(name, value);
				break;
				
			case LessThanEqual:
				w.le(name, value);
				break;
				
			case Like:
				// The value is used as the LIKE pattern, so the caller supplies any wildcards.
				w.like(name, value);
				break;
				
			case NotEqual:
				w.ne(name, value);
				break;

			default:
				throw new IllegalArgumentException("Unknown comparison type");
			}
		}
		w.and(fields.size());
		if (!TextUtils.isEmpty(orderBy)) {
			qb.orderByRaw(orderBy);
		}
		return qb;
	}
	
	protected T newRowWithId() {
		T row = newRow();
		// New ids are random UUID strings, which fit the String key of the _id column.
		String id = UUID.randomUUID().toString();
		row.setId(id);
		return row;
	}

	public int deleteRow(T row) throws SQLException {
		if (row.undeletable()) {
			// Guards every delete made through the DAO, since delete routes here.
			throw new IllegalArgumentException("Attempting to delete undelete record!");
		}
		return super.delete(row);
	}
	
	protected List<T> queryByFields(Map<String, Object> fields, String orderByRaw) throws SQLException {
		List<T> list;
		if (fields.size() == 0) {
			list = Collections.emptyList();
		} else {
			QueryBuilder<T, String> queryBuilder = buildEqualQuery(fields, orderByRaw);
			list = queryBuilder.query();
		}
		return list;
	}
	
	@Override
	public int create(T data) throws SQLException {
		return insertRow((T)data);
	}
	
	@Override
	public int delete(T data) throws SQLException {
		return deleteRow((T)data);
	}
	
	@Override
	public int update(T data) throws SQLException {
		return updateRow((T)data);
	}
}

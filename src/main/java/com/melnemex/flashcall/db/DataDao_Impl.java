/*
 * Implements DataDao on a RoomDatabase by pairing fixed SQL with statement binders and cursor
 * readers for three entity types. The constructor builds one insertion adapter per table plus a
 * delete-by-id adapter for wallpaper rows. Each write method wraps its adapter call in a
 * transaction, so a thrown exception rolls the whole write back. Blocking reads acquire a pooled
 * RoomSQLiteQuery, copy cursor rows into new entity objects through setters, and release cursor
 * and statement in finally. The two reactive reads keep their statement until the Callable is
 * finalised, because the query can run more than once.
 */
package com.melnemex.flashcall.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melnemex.flashcall.content.CallScreenTheme;
import com.melnemex.flashcall.content.ContactTheme;
import com.melnemex.flashcall.content.ScreenSaver;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DataDao_Impl implements DataDao {
	private final RoomDatabase __db;

	private final EntityInsertionAdapter __insertionAdapterOfCallScreenTheme;

	private final EntityInsertionAdapter __insertionAdapterOfContactTheme;

	private final EntityInsertionAdapter __insertionAdapterOfScreenSaver;

	private final EntityDeletionOrUpdateAdapter __deletionAdapterOfScreenSaver;

	public DataDao_Impl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfCallScreenTheme = new EntityInsertionAdapter<CallScreenTheme>(__db) {
			public String createQuery() {
				// OR IGNORE keeps an existing row: inserting a theme whose _id is already stored
				// leaves the old preview_url, title and file_name unchanged.
				return "INSERT OR IGNORE INTO `call_screen_theme`(`_id`,`preview_url`,`title`,`file_name`) VALUES (?,?,?,?)";
			}

			// Bind positions are 1-based and follow the column order in createQuery, so reordering
			// either side without the other writes values into the wrong columns.
			public void bind(SupportSQLiteStatement stmt, CallScreenTheme value) {
				stmt.bindLong(1, value.getId());
				if (value.getPreviewUrl() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getPreviewUrl());
				}

				if (value.getTitle() == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.getTitle());
				}

				if (value.getFileName() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getFileName());
				}

			}
		};
		this.__insertionAdapterOfContactTheme = new EntityInsertionAdapter<ContactTheme>(__db) {
			public String createQuery() {
				// OR REPLACE overwrites an existing row. Saving contact "a" with themeId 3 and
				// then with themeId 5 leaves a single row holding 5.
				return "INSERT OR REPLACE INTO `contact_theme`(`_id`,`themeId`,`theme_name`) VALUES (?,?,?)";
			}

			public void bind(SupportSQLiteStatement stmt, ContactTheme value) {
				if (value.getId() == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.getId());
				}

				stmt.bindLong(2, value.getThemeId());
				if (value.getThemeName() == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.getThemeName());
				}

			}
		};
		this.__insertionAdapterOfScreenSaver = new EntityInsertionAdapter<ScreenSaver>(__db) {
			public String createQuery() {
				// OR IGNORE again: a screen saver whose _id already exists is not updated,
				// including its timestamp, so it keeps its old place in the list from
				// getScreenSavers.
				return "INSERT OR IGNORE INTO `wallpaper`(`_id`,`preview_url`,`title`,`category`,`is_live`,`file_name`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
			}

			public void bind(SupportSQLiteStatement stmt, ScreenSaver value) {
				stmt.bindLong(1, value.getId());
				if (value.getPreviewUrl() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getPreviewUrl());
				}

				if (value.getTitle() == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, value.getTitle());
				}

				stmt.bindLong(4, value.getCategory());
				// SQLite has no boolean type, so is_live is stored as 1 or 0 and read back in
				// getScreenSavers as any non-zero value meaning true.
				stmt.bindLong(5, value.isLive() ? 1 : 0);
				if (value.getFileName() == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.getFileName());
				}

				stmt.bindLong(7, value.getTimestamp());
			}
		};
		this.__deletionAdapterOfScreenSaver = new EntityDeletionOrUpdateAdapter<ScreenSaver>(__db) {
			public String createQuery() {
				// Deletes by _id alone; every other field of the passed ScreenSaver is ignored.
				return "DELETE FROM `wallpaper` WHERE `_id` = ?";
			}

			public void bind(SupportSQLiteStatement stmt, ScreenSaver value) {
				stmt.bindLong(1, value.getId());
			}
		};
	}

	public void insertCallScreenTheme(CallScreenTheme theme) {
		// begin, mark successful, then end in finally: if insert throws, the success mark is never
		// set and endTransaction rolls the transaction back.
		this.__db.beginTransaction();

		try {
			this.__insertionAdapterOfCallScreenTheme.insert(theme);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}

	}

	public void insertContactThemeList(List<ContactTheme> themeList) {
		this.__db.beginTransaction();

		try {
			// The whole list is inserted in one transaction, so a failure on any element also
			// discards the rows inserted before it.
			this.__insertionAdapterOfContactTheme.insert(themeList);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}

	}

	public void insertScreenSaver(ScreenSaver screenSaver) {
		this.__db.beginTransaction();

		try {
			this.__insertionAdapterOfScreenSaver.insert(screenSaver);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}

	}

	public void removeScreenSaver(ScreenSaver screenSaver) {
		this.__db.beginTransaction();

		try {
			this.__deletionAdapterOfScreenSaver.handle(screenSaver);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}

	}

	public void removeScreenSavers(List<ScreenSaver> screenSavers) {
		this.__db.beginTransaction();

		try {
			// Runs the delete once per list element inside the single transaction, so either every
			// matching row is removed or none is.
			this.__deletionAdapterOfScreenSaver.handleMultiple(screenSavers);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}

	}

	public Single<CallScreenTheme> getCallScreenThemeSingle(int id) {
		// Acquired when the method is called rather than per subscription; it is released only in
		// finalize, because every subscription to the Single reuses it.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM call_screen_theme WHERE _id =?", 1);
		_statement.bindLong(1, id);
		return Single.fromCallable(new Callable<CallScreenTheme>() {
			protected void finalize() {
				_statement.release();
			}

			public CallScreenTheme call() throws Exception {
				Cursor _cursor = DataDao_Impl.this.__db.query(_statement);

				CallScreenTheme _theme;
				try {
					// getColumnIndexOrThrow fails immediately if the table lacks a column the
					// entity needs, rather than reading a wrong index later.
					int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
					int _cursorIndexOfPreviewUrl = _cursor.getColumnIndexOrThrow("preview_url");
					int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
					int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
					CallScreenTheme _result;
					if (_cursor.moveToFirst()) {
						_result = new CallScreenTheme();
						_result.setId(_cursor.getInt(_cursorIndexOfId));
						_result.setPreviewUrl(_cursor.getString(_cursorIndexOfPreviewUrl));
						_result.setTitle(_cursor.getString(_cursorIndexOfTitle));
						_result.setFileName(_cursor.getString(_cursorIndexOfFileName));
					} else {
						_result = null;
					}

					// RxJava Single cannot emit null, so a missing id becomes an
					// EmptyResultSetException error. The blocking getCallScreenTheme returns null
					// instead.
					if (_result == null) {
						throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
					}


					_theme = _result;
				} finally {
					_cursor.close();
				}

				return _theme;
			}
		});
	}

	public CallScreenTheme getCallScreenTheme(int id) {
		RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM call_screen_theme WHERE _id =?", 1);
		_statement.bindLong(1, id);
		Cursor _cursor = this.__db.query(_statement);

		CallScreenTheme _result;
		try {
			int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			int _cursorIndexOfPreviewUrl = _cursor.getColumnIndexOrThrow("preview_url");
			int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
			int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
			// Only the first row is read; since _id is the primary key there is at most one. For
			// an id with no row, moveToFirst is false and the method returns null.
			if (_cursor.moveToFirst()) {
				_result = new CallScreenTheme();
				_result.setId(_cursor.getInt(_cursorIndexOfId));
				_result.setPreviewUrl(_cursor.getString(_cursorIndexOfPreviewUrl));
				_result.setTitle(_cursor.getString(_cursorIndexOfTitle));
				_result.setFileName(_cursor.getString(_cursorIndexOfFileName));
			} else {
				_result = null;
			}
		} finally {
			_cursor.close();
			_statement.release();
		}

		return _result;
	}

	public List<CallScreenTheme> getCallScreenThemeList() {
		RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM call_screen_theme", 0);
		Cursor _cursor = this.__db.query(_statement);

		List<CallScreenTheme> _list;
		try {
			int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			int _cursorIndexOfPreviewUrl = _cursor.getColumnIndexOrThrow("preview_url");
			int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
			int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
			// Sized to the row count so adding rows does not grow the list; with no rows the loop
			// never runs and an empty list is returned rather than null.
			List<CallScreenTheme> _result = new ArrayList<>(_cursor.getCount());

			while(_cursor.moveToNext()) {
				CallScreenTheme _item = new CallScreenTheme();
				_item.setId(_cursor.getInt(_cursorIndexOfId));
				_item.setPreviewUrl(_cursor.getString(_cursorIndexOfPreviewUrl));
				_item.setTitle(_cursor.getString(_cursorIndexOfTitle));
				_item.setFileName(_cursor.getString(_cursorIndexOfFileName));
				_result.add(_item);
			}

			_list = _result;
		} finally {
			_cursor.close();
			_statement.release();
		}

		return _list;
	}

	public List<ContactTheme> getContactThemeList() {
		RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM contact_theme", 0);
		Cursor _cursor = this.__db.query(_statement);

		List<ContactTheme> _list;
		try {
			int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			int _cursorIndexOfThemeId = _cursor.getColumnIndexOrThrow("themeId");
			int _cursorIndexOfThemeName = _cursor.getColumnIndexOrThrow("theme_name");
			List<ContactTheme> _result = new ArrayList<>(_cursor.getCount());

			while(_cursor.moveToNext()) {
				ContactTheme _item = new ContactTheme();
				_item.setId(_cursor.getString(_cursorIndexOfId));
				_item.setThemeId(_cursor.getInt(_cursorIndexOfThemeId));
				_item.setThemeName(_cursor.getString(_cursorIndexOfThemeName));
				_result.add(_item);
			}

			_list = _result;
		} finally {
			_cursor.close();
			_statement.release();
		}

		return _list;
	}

	public ContactTheme getContactTheme(String id) {
		RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM contact_theme  WHERE _id =?", 1);
		// A null id is bound as SQL NULL, and "_id = NULL" matches no row in SQLite, so
		// getContactTheme(null) always returns null.
		if (id == null) {
			_statement.bindNull(1);
		} else {
			_statement.bindString(1, id);
		}

		Cursor _cursor = this.__db.query(_statement);

		ContactTheme _result;
		try {
			int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			int _cursorIndexOfThemeId = _cursor.getColumnIndexOrThrow("themeId");
			int _cursorIndexOfThemeName = _cursor.getColumnIndexOrThrow("theme_name");
			if (_cursor.moveToFirst()) {
				_result = new ContactTheme();
				_result.setId(_cursor.getString(_cursorIndexOfId));
				_result.setThemeId(_cursor.getInt(_cursorIndexOfThemeId));
				_result.setThemeName(_cursor.getString(_cursorIndexOfThemeName));
			} else {
				_result = null;
			}
		} finally {
			_cursor.close();
			_statement.release();
		}

		return _result;
	}

	public Flowable<List<ScreenSaver>> getScreenSavers() {
		// Ordered newest first by timestamp. The statement outlives each call because the Flowable
		// runs the query again on every change.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM wallpaper ORDER BY timestamp DESC", 0);
		// RxRoom re-runs this Callable whenever the invalidation tracker reports a write to
		// "wallpaper", so inserts and removals through this DAO push a fresh list to subscribers.
		return RxRoom.createFlowable(this.__db, new String[]{"wallpaper"}, new Callable<List<ScreenSaver>>() {
			protected void finalize() {
				_statement.release();
			}

			public List<ScreenSaver> call() throws Exception {
				Cursor _cursor = DataDao_Impl.this.__db.query(_statement);

				List<ScreenSaver> _list;
				try {
					int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
					int _cursorIndexOfPreviewUrl = _cursor.getColumnIndexOrThrow("preview_url");
					int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
					int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
					int _cursorIndexOfIsLive = _cursor.getColumnIndexOrThrow("is_live");
					int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
					int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
					List<ScreenSaver> _result = new ArrayList<>(_cursor.getCount());

					while(_cursor.moveToNext()) {
						ScreenSaver _item = new ScreenSaver();
						_item.setId(_cursor.getInt(_cursorIndexOfId));
						_item.setPreviewUrl(_cursor.getString(_cursorIndexOfPreviewUrl));
						_item.setTitle(_cursor.getString(_cursorIndexOfTitle));
						_item.setCategory(_cursor.getInt(_cursorIndexOfCategory));
						// Converts the stored 1 or 0 back to a boolean; any non-zero value counts
						// as live.
						final boolean _tmp = _cursor.getInt(_cursorIndexOfIsLive) != 0;
						_item.setLive(_tmp);
						_item.setFileName(_cursor.getString(_cursorIndexOfFileName));
						_item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
						_result.add(_item);
					}

					_list = _result;
				} finally {
					// Only the cursor is closed here; releasing the statement would break the next
					// re-query, so that waits for finalize.
					_cursor.close();
				}

				return _list;
			}
		});
	}
}

/*
 * Builds and manages the SQLite database behind AppDatabase at schema version 2, with three
 * tables: call_screen_theme, contact_theme and wallpaper. createOpenHelper gives Room a delegate
 * that creates, drops and validates those tables and forwards create and open events to registered
 * callbacks. onOpen records the opened database and starts invalidation tracking, which
 * createInvalidationTracker limits to the same three tables. dataDao lazily builds a single
 * DataDao_Impl bound to this database, and clearAllTables empties all three tables inside one
 * transaction.
 */
package com.melnemex.flashcall.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {
	/**
	 * Declared volatile so that the double-checked initialisation in dataDao publishes a fully
	 * built DataDao_Impl to other threads.
	 */
	private volatile DataDao _dataDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// The 2 is the schema version, which RoomOpenHelper compares with the version stored in
		// the database file to decide whether to create tables, migrate or fail.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
			// Runs on a fresh database file. The hash written into room_master_table must equal
			// the first hash passed to RoomOpenHelper below, or later opens will reject the file.
			public void createAllTables(SupportSQLiteDatabase _db) {
				_db.execSQL("CREATE TABLE IF NOT EXISTS `call_screen_theme` (`_id` INTEGER NOT NULL, `preview_url` TEXT NOT NULL, `title` TEXT NOT NULL, `file_name` TEXT NOT NULL, PRIMARY KEY(`_id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `contact_theme` (`_id` TEXT NOT NULL, `themeId` INTEGER NOT NULL, `theme_name` TEXT NOT NULL, PRIMARY KEY(`_id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `wallpaper` (`_id` INTEGER NOT NULL, `preview_url` TEXT NOT NULL, `title` TEXT NOT NULL, `category` INTEGER NOT NULL, `is_live` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"eb2a329f6b3738bcb37d1930dd85836d\")");
			}

			// Drops only the three entity tables; room_master_table is left in place.
			public void dropAllTables(SupportSQLiteDatabase _db) {
				_db.execSQL("DROP TABLE IF EXISTS `call_screen_theme`");
				_db.execSQL("DROP TABLE IF EXISTS `contact_theme`");
				_db.execSQL("DROP TABLE IF EXISTS `wallpaper`");
			}

			protected void onCreate(SupportSQLiteDatabase _db) {
				if (AppDatabase_Impl.this.mCallbacks != null) {
					int _size = AppDatabase_Impl.this.mCallbacks.size();

					for(int _i = 0; _i < _size; ++_i) {
						AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
					}
				}

			}

			// Callbacks run only after mDatabase is set and invalidation tracking is initialised,
			// so their queries see a fully prepared database.
			public void onOpen(SupportSQLiteDatabase _db) {
				AppDatabase_Impl.this.mDatabase = _db;
				AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
				if (AppDatabase_Impl.this.mCallbacks != null) {
					int _size = AppDatabase_Impl.this.mCallbacks.size();

					for(int _i = 0; _i < _size; ++_i) {
						AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
					}
				}

			}

			// Rebuilds the expected schema of each table and compares it with what TableInfo.read
			// finds on disk after a migration. Tables are checked in order and the first mismatch
			// throws, so later tables go unchecked.
			protected void validateMigration(SupportSQLiteDatabase _db) {
				HashMap<String, TableInfo.Column> _columnsCallScreenTheme = new HashMap(4);
				// The Column arguments are name, declared type, NOT NULL flag and position in the
				// primary key (1 is the first key column, 0 is not part of the key). They must
				// mirror the CREATE TABLE statements exactly, or every migrated database fails
				// this check.
				_columnsCallScreenTheme.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
				_columnsCallScreenTheme.put("preview_url", new TableInfo.Column("preview_url", "TEXT", true, 0));
				_columnsCallScreenTheme.put("title", new TableInfo.Column("title", "TEXT", true, 0));
				_columnsCallScreenTheme.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0));
				HashSet<TableInfo.ForeignKey> _foreignKeysCallScreenTheme = new HashSet(0);
				HashSet<TableInfo.Index> _indicesCallScreenTheme = new HashSet(0);
				TableInfo _infoCallScreenTheme = new TableInfo("call_screen_theme", _columnsCallScreenTheme, _foreignKeysCallScreenTheme, _indicesCallScreenTheme);
				TableInfo _existingCallScreenTheme = TableInfo.read(_db, "call_screen_theme");
				if (!_infoCallScreenTheme.equals(_existingCallScreenTheme)) {
					throw new IllegalStateException("Migration didn't properly handle call_screen_theme(com.melnemex.flashcall.content.CallScreenTheme).\n Expected:\n" + _infoCallScreenTheme + "\n Found:\n" + _existingCallScreenTheme);
				} else {
					HashMap<String, TableInfo.Column> _columnsContactTheme = new HashMap(3);
					_columnsContactTheme.put("_id", new TableInfo.Column("_id", "TEXT", true, 1));
					_columnsContactTheme.put("themeId", new TableInfo.Column("themeId", "INTEGER", true, 0));
					_columnsContactTheme.put("theme_name", new TableInfo.Column("theme_name", "TEXT", true, 0));
					HashSet<TableInfo.ForeignKey> _foreignKeysContactTheme = new HashSet(0);
					HashSet<TableInfo.Index> _indicesContactTheme = new HashSet(0);
					TableInfo _infoContactTheme = new TableInfo("contact_theme", _columnsContactTheme, _foreignKeysContactTheme, _indicesContactTheme);
					TableInfo _existingContactTheme = TableInfo.read(_db, "contact_theme");
					if (!_infoContactTheme.equals(_existingContactTheme)) {
						throw new IllegalStateException("Migration didn't properly handle contact_theme(com.melnemex.flashcall.content.ContactTheme).\n Expected:\n" + _infoContactTheme + "\n Found:\n" + _existingContactTheme);
					} else {
						HashMap<String, TableInfo.Column> _columnsWallpaper = new HashMap(7);
						_columnsWallpaper.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
						_columnsWallpaper.put("preview_url", new TableInfo.Column("preview_url", "TEXT", true, 0));
						_columnsWallpaper.put("title", new TableInfo.Column("title", "TEXT", true, 0));
						_columnsWallpaper.put("category", new TableInfo.Column("category", "INTEGER", true, 0));
						_columnsWallpaper.put("is_live", new TableInfo.Column("is_live", "INTEGER", true, 0));
						_columnsWallpaper.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0));
						_columnsWallpaper.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
						HashSet<TableInfo.ForeignKey> _foreignKeysWallpaper = new HashSet(0);
						HashSet<TableInfo.Index> _indicesWallpaper = new HashSet(0);
						TableInfo _infoWallpaper = new TableInfo("wallpaper", _columnsWallpaper, _foreignKeysWallpaper, _indicesWallpaper);
						TableInfo _existingWallpaper = TableInfo.read(_db, "wallpaper");
						if (!_infoWallpaper.equals(_existingWallpaper)) {
							throw new IllegalStateException("Migration didn't properly handle wallpaper(com.melnemex.flashcall.content.ScreenSaver).\n Expected:\n" + _infoWallpaper + "\n Found:\n" + _existingWallpaper);
						}
					}
				}
			}
		}, "eb2a329f6b3738bcb37d1930dd85836d", "1623a155229aae6393f8b2e00ea99834");
		// The helper is named after configuration.name and uses the callback above, so every open
		// of that file goes through this version check and validation.
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	/**
	 * Only these three table names can trigger change notifications. Removing "wallpaper" would
	 * stop the Flowable from DataDao_Impl.getScreenSavers from ever re-emitting.
	 */
	protected InvalidationTracker createInvalidationTracker() {
		return new InvalidationTracker(this, new String[]{"call_screen_theme", "contact_theme", "wallpaper"});
	}

	public void clearAllTables() {
		// Throws when called on the main thread, because the deletes and VACUUM below block.
		super.assertNotMainThread();
		SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

		try {
			// All three deletes share one transaction: if one fails, setTransactionSuccessful is
			// skipped and endTransaction rolls back the others.
			super.beginTransaction();
			_db.execSQL("DELETE FROM `call_screen_theme`");
			_db.execSQL("DELETE FROM `contact_theme`");
			_db.execSQL("DELETE FROM `wallpaper`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// The checkpoint moves pending WAL content into the main file so that VACUUM can
			// reclaim the freed pages. VACUUM is skipped while a transaction is still open, for
			// example an outer one held by the caller, because SQLite refuses VACUUM inside a
			// transaction.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}

		}

	}

	/**
	 * Double-checked lazy initialisation: the unsynchronised read covers the common case, and the
	 * second null check under the lock stops two threads from each creating a DataDao_Impl.
	 */
	public DataDao dataDao() {
		if (_dataDao != null) {
			return _dataDao;
		} else {
			synchronized(this) {
				if (_dataDao == null) {
					_dataDao = new DataDao_Impl(this);
				}

				return _dataDao;
			}
		}
	}
}

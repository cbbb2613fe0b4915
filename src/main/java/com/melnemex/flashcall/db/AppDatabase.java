/*
 * Room database type whose only accessor returns the DataDao.
 */
package com.melnemex.flashcall.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
	public abstract DataDao dataDao();
}

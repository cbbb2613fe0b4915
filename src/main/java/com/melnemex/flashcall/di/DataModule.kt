/*
 * Provides the singleton data layer: a Room database in a file named by DB, a Volley request
 * queue, and a Repository built from both plus the context held by the module.
 */
package com.melnemex.flashcall.di

import android.content.Context
import androidx.room.Room
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.melnemex.flashcall.db.AppDatabase
import com.melnemex.flashcall.repository.Repository
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DataModule(private val context: Context) {

    companion object {
        const val DB = "database.db"
    }

    @Singleton
    @Provides
    internal fun provideRepository(
        appDatabase: AppDatabase,
        requestQueue: RequestQueue
    ): Repository {
        return Repository(context, requestQueue, appDatabase)
    }


    @Singleton
    @Provides
    fun provideAppDatabase(): AppDatabase {
        // When the schema version changes and no migration is registered, Room drops and recreates
        // the tables, so stored rows are lost.
        return Room.databaseBuilder(context, AppDatabase::class.java, DB)
            .fallbackToDestructiveMigration()
            .build()
    }

    @Singleton
    @Provides
    fun provideRequestQueue() = Volley.newRequestQueue(context)

}

/*
 * Dagger factory for the app database. Each get asks the module for a new database and turns a
 * null result into a NullPointerException with the message below; create is the static way to
 * build the factory.
 */
package com.melnemex.flashcall.di;

import com.melnemex.flashcall.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModule_ProvideAppDatabaseFactory implements Factory<AppDatabase> {
  private final DataModule module;

  public DataModule_ProvideAppDatabaseFactory(DataModule module) {
    this.module = module;
  }

  /**
   * Each call builds a new database through the module; DaggerAppComponent caches the first one.
   */
  @Override
  public AppDatabase get() {
    return Preconditions.checkNotNull(
        module.provideAppDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppDatabase> create(DataModule module) {
    return new DataModule_ProvideAppDatabaseFactory(module);
  }
}

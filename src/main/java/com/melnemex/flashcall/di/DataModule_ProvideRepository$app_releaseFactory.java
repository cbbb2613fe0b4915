/*
 * Supplies the Repository by calling DataModule.provideRepository$app_release with a database and
 * a request queue taken from the two providers given at creation. It keeps no cache itself, so
 * sharing a single instance depends on the caller wrapping it.
 */
package com.melnemex.flashcall.di;

import com.android.volley.RequestQueue;
import com.melnemex.flashcall.db.AppDatabase;
import com.melnemex.flashcall.repository.Repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideRepository$app_releaseFactory implements Factory<Repository> {
  private final DataModule module;

  private final Provider<AppDatabase> appDatabaseProvider;

  private final Provider<RequestQueue> requestQueueProvider;

  public DataModule_ProvideRepository$app_releaseFactory(
      DataModule module,
      Provider<AppDatabase> appDatabaseProvider,
      Provider<RequestQueue> requestQueueProvider) {
    this.module = module;
    this.appDatabaseProvider = appDatabaseProvider;
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public Repository get() {
    // Calls get() on the database provider and then on the request queue provider, once each per
    // call; a null result from the module throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideRepository$app_release(appDatabaseProvider.get(), requestQueueProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Stores the references passed in as they are, so the providers must already exist when this is
   * called.
   */
  public static Factory<Repository> create(
      DataModule module,
      Provider<AppDatabase> appDatabaseProvider,
      Provider<RequestQueue> requestQueueProvider) {
    return new DataModule_ProvideRepository$app_releaseFactory(
        module, appDatabaseProvider, requestQueueProvider);
  }
}

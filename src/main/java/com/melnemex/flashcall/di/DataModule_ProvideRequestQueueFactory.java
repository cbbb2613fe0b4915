/*
 * Supplies the Volley RequestQueue by delegating to DataModule.provideRequestQueue on each get(),
 * without caching.
 */
package com.melnemex.flashcall.di;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModule_ProvideRequestQueueFactory implements Factory<RequestQueue> {
  private final DataModule module;

  public DataModule_ProvideRequestQueueFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public RequestQueue get() {
    // A null queue from the module is turned into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideRequestQueue(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RequestQueue> create(DataModule module) {
    return new DataModule_ProvideRequestQueueFactory(module);
  }
}

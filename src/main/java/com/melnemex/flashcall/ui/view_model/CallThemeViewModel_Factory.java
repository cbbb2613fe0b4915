/*
 * Makes a new CallThemeViewModel on every get() call, passing in whatever repository the held
 * provider returns then. create wraps the constructor and returns the result typed as a Dagger
 * Factory.
 */
package com.melnemex.flashcall.ui.view_model;

import com.melnemex.flashcall.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallThemeViewModel_Factory implements Factory<CallThemeViewModel> {
  private final Provider<Repository> repositoryProvider;

  public CallThemeViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CallThemeViewModel get() {
    // No caching here, so repeated get() calls yield distinct view models.
    return new CallThemeViewModel(repositoryProvider.get());
  }

  public static Factory<CallThemeViewModel> create(Provider<Repository> repositoryProvider) {
    return new CallThemeViewModel_Factory(repositoryProvider);
  }
}

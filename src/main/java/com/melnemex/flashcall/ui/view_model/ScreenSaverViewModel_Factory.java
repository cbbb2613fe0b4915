/*
 * Makes a new ScreenSaverViewModel each time get() is called, supplying the repository the held
 * provider returns then. create wraps the constructor and returns the result as a Dagger Factory.
 */
package com.melnemex.flashcall.ui.view_model;

import com.melnemex.flashcall.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScreenSaverViewModel_Factory implements Factory<ScreenSaverViewModel> {
  private final Provider<Repository> repositoryProvider;

  public ScreenSaverViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ScreenSaverViewModel get() {
    // Since nothing is cached, every call returns a distinct view model.
    return new ScreenSaverViewModel(repositoryProvider.get());
  }

  public static Factory<ScreenSaverViewModel> create(Provider<Repository> repositoryProvider) {
    return new ScreenSaverViewModel_Factory(repositoryProvider);
  }
}

/*
 * Makes a fresh ScreenSaverInstallViewModel on every get() call, passing in the repository the
 * held provider returns at that point. create is a static wrapper over the constructor that
 * returns the instance typed as a Dagger Factory.
 */
package com.melnemex.flashcall.ui.view_model;

import com.melnemex.flashcall.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScreenSaverInstallViewModel_Factory implements Factory<ScreenSaverInstallViewModel> {
  private final Provider<Repository> repositoryProvider;

  public ScreenSaverInstallViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ScreenSaverInstallViewModel get() {
    // No instance is kept, so every call produces a separate view model.
    return new ScreenSaverInstallViewModel(repositoryProvider.get());
  }

  public static Factory<ScreenSaverInstallViewModel> create(
      Provider<Repository> repositoryProvider) {
    return new ScreenSaverInstallViewModel_Factory(repositoryProvider);
  }
}

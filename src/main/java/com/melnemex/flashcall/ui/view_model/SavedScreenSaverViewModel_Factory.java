/*
 * Makes a new SavedScreenSaverViewModel each time get() runs, passing the repository the held
 * provider supplies then. create wraps the constructor and returns the instance typed as a Dagger
 * Factory.
 */
package com.melnemex.flashcall.ui.view_model;

import com.melnemex.flashcall.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SavedScreenSaverViewModel_Factory implements Factory<SavedScreenSaverViewModel> {
  private final Provider<Repository> repositoryProvider;

  public SavedScreenSaverViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SavedScreenSaverViewModel get() {
    // Repeated calls give distinct view models, because this class keeps no instance.
    return new SavedScreenSaverViewModel(repositoryProvider.get());
  }

  public static Factory<SavedScreenSaverViewModel> create(Provider<Repository> repositoryProvider) {
    return new SavedScreenSaverViewModel_Factory(repositoryProvider);
  }
}

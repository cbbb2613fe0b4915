/*
 * Sets only the view model factory of a SavedScreenSaverFragment; unlike the other injectors here,
 * it takes no repository provider. injectMembers asks the held Dagger provider for a factory each
 * time it runs and passes it to the static setter. The setter can also be used on its own to
 * supply a factory directly.
 */
package com.melnemex.flashcall.ui.screen.fragments;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SavedScreenSaverFragment_MembersInjector implements MembersInjector<SavedScreenSaverFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public SavedScreenSaverFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SavedScreenSaverFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new SavedScreenSaverFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SavedScreenSaverFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(SavedScreenSaverFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Plain assignment, so the fragment's viewModelFactory field must be visible from this
    // package.
    instance.viewModelFactory = viewModelFactory;
  }
}

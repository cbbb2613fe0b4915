/*
 * Fills a ScreenSaverFragment's view model factory and repository from two Dagger providers held
 * since construction. injectMembers queries both providers when called and writes the results
 * through the static setters, factory first and repository second. Each static setter can also be
 * called alone to set one field without an injector instance.
 */
package com.melnemex.flashcall.ui.screen.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScreenSaverFragment_MembersInjector implements MembersInjector<ScreenSaverFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<Repository> repositoryProvider;

  public ScreenSaverFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ScreenSaverFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    return new ScreenSaverFragment_MembersInjector(viewModelFactoryProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(ScreenSaverFragment instance) {
    // Providers are asked per call, so whether fragments share a repository or factory is decided
    // by how each provider is scoped.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectViewModelFactory(ScreenSaverFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Works only while the fragment's field stays non-private and visible from this package.
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectRepository(ScreenSaverFragment instance, Repository repository) {
    instance.repository = repository;
  }
}

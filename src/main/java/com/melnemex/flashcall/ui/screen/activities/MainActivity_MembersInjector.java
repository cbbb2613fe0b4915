/*
 * Fills the viewModelFactory and repository fields of a MainActivity from two separate providers,
 * acting as a Dagger MembersInjector. injectMembers asks each provider once and assigns the
 * factory before the repository. The two static methods each set one field directly, so a caller
 * can inject them separately or with its own values.
 */
package com.melnemex.flashcall.ui.screen.activities;

import androidx.lifecycle.ViewModelProvider;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<Repository> repositoryProvider;

  public MainActivity_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    return new MainActivity_MembersInjector(viewModelFactoryProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each provider is queried anew here on every injection, so its scoping decides whether
    // repeated injections share objects.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectViewModelFactory(MainActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectRepository(MainActivity instance, Repository repository) {
    instance.repository = repository;
  }
}

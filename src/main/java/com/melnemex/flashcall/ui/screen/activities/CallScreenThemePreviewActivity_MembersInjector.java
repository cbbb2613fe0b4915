/*
 * Fills two fields of a CallScreenThemePreviewActivity, each from its own provider, acting as a
 * Dagger MembersInjector. One field is a ViewModelProvider.Factory and the other is a Repository.
 * injectMembers sets the factory first and the repository second, asking each provider once per
 * call. The static per-field methods let either field be assigned alone, for example with a value
 * built by hand.
 */
package com.melnemex.flashcall.ui.screen.activities;

import androidx.lifecycle.ViewModelProvider;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallScreenThemePreviewActivity_MembersInjector implements MembersInjector<CallScreenThemePreviewActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<Repository> repositoryProvider;

  public CallScreenThemePreviewActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<CallScreenThemePreviewActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    return new CallScreenThemePreviewActivity_MembersInjector(viewModelFactoryProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(CallScreenThemePreviewActivity instance) {
    // get() runs on every injectMembers call, and whether it returns a fresh or a shared object is
    // up to the provider.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectViewModelFactory(CallScreenThemePreviewActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectRepository(CallScreenThemePreviewActivity instance,
      Repository repository) {
    instance.repository = repository;
  }
}

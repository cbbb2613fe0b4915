/*
 * Fills a CallThemeFragment's view model factory and repository fields from two Dagger providers
 * kept since construction. injectMembers requests a value from each provider when called and
 * writes them in order, factory then repository, through static setters. Those setters can also be
 * called alone to set one field without an injector instance.
 */
package com.melnemex.flashcall.ui.screen.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallThemeFragment_MembersInjector implements MembersInjector<CallThemeFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<Repository> repositoryProvider;

  public CallThemeFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<CallThemeFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    return new CallThemeFragment_MembersInjector(viewModelFactoryProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(CallThemeFragment instance) {
    // Each provider is queried per injection, so sharing between fragments depends on the
    // provider's scoping, not on this class.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectViewModelFactory(CallThemeFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Needs the fragment's field to be non-private and reachable from this package.
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectRepository(CallThemeFragment instance, Repository repository) {
    instance.repository = repository;
  }
}

/*
 * Injects two fields into a ScreenSaverInstallActivity: its view model factory and its repository.
 * The values come from two Dagger providers held since construction. injectMembers pulls one value
 * from each provider at call time and passes it to the matching static setter, factory first, then
 * repository. Those static setters also let a caller fill one field without building an injector.
 */
package com.melnemex.flashcall.ui.screen.activities;

import androidx.lifecycle.ViewModelProvider;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScreenSaverInstallActivity_MembersInjector implements MembersInjector<ScreenSaverInstallActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<Repository> repositoryProvider;

  public ScreenSaverInstallActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ScreenSaverInstallActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<Repository> repositoryProvider) {
    return new ScreenSaverInstallActivity_MembersInjector(viewModelFactoryProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(ScreenSaverInstallActivity instance) {
    // A value is requested from each provider on every call, so whether activities share one
    // repository is decided by how that provider is scoped, not here.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectViewModelFactory(ScreenSaverInstallActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Plain field assignment needs the activity's field to be visible from this package; making it
    // private there would stop this compiling.
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectRepository(ScreenSaverInstallActivity instance, Repository repository) {
    instance.repository = repository;
  }
}

/*
 * Sets the repository field of a MainSettingsFragment. injectMembers asks the held Dagger provider
 * for a value each time it runs and forwards it to the static injectRepository, which assigns it
 * directly.
 */
package com.melnemex.flashcall.ui.screen.fragments;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainSettingsFragment_MembersInjector implements MembersInjector<MainSettingsFragment> {
  private final Provider<Repository> repositoryProvider;

  public MainSettingsFragment_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<MainSettingsFragment> create(
      Provider<Repository> repositoryProvider) {
    return new MainSettingsFragment_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(MainSettingsFragment instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(MainSettingsFragment instance, Repository repository) {
    // The fragment's repository field must remain visible from this package for this assignment to
    // compile.
    instance.repository = repository;
  }
}

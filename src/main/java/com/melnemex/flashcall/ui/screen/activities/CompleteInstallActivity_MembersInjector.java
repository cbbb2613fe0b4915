/*
 * Sets the repository field of a CompleteInstallActivity from a Repository provider, acting as a
 * Dagger MembersInjector. injectMembers asks the provider once per call. The static
 * injectRepository lets the field be set directly with any Repository.
 */
package com.melnemex.flashcall.ui.screen.activities;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CompleteInstallActivity_MembersInjector implements MembersInjector<CompleteInstallActivity> {
  private final Provider<Repository> repositoryProvider;

  public CompleteInstallActivity_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<CompleteInstallActivity> create(
      Provider<Repository> repositoryProvider) {
    return new CompleteInstallActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(CompleteInstallActivity instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(CompleteInstallActivity instance, Repository repository) {
    instance.repository = repository;
  }
}

/*
 * Sets the repository field of a PrivacyActivity from a Repository provider, acting as a Dagger
 * MembersInjector. injectMembers asks the provider once per call. The static injectRepository
 * assigns the field directly with any given Repository.
 */
package com.melnemex.flashcall.ui.screen.activities;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PrivacyActivity_MembersInjector implements MembersInjector<PrivacyActivity> {
  private final Provider<Repository> repositoryProvider;

  public PrivacyActivity_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<PrivacyActivity> create(Provider<Repository> repositoryProvider) {
    return new PrivacyActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(PrivacyActivity instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(PrivacyActivity instance, Repository repository) {
    instance.repository = repository;
  }
}

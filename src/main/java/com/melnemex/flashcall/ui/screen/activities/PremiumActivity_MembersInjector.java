/*
 * Sets the repository field of a PremiumActivity from a Repository provider, acting as a Dagger
 * MembersInjector. injectMembers asks the provider once per call. injectRepository can also be
 * called alone to set the field directly.
 */
package com.melnemex.flashcall.ui.screen.activities;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PremiumActivity_MembersInjector implements MembersInjector<PremiumActivity> {
  private final Provider<Repository> repositoryProvider;

  public PremiumActivity_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<PremiumActivity> create(Provider<Repository> repositoryProvider) {
    return new PremiumActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(PremiumActivity instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(PremiumActivity instance, Repository repository) {
    instance.repository = repository;
  }
}

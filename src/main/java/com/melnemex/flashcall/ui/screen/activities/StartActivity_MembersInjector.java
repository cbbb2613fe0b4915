/*
 * Sets the repository field of a StartActivity. injectMembers fetches a value from the held Dagger
 * provider on each call and hands it to the static injectRepository, which assigns it.
 */
package com.melnemex.flashcall.ui.screen.activities;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartActivity_MembersInjector implements MembersInjector<StartActivity> {
  private final Provider<Repository> repositoryProvider;

  public StartActivity_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<StartActivity> create(Provider<Repository> repositoryProvider) {
    return new StartActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(StartActivity instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(StartActivity instance, Repository repository) {
    // Direct assignment requires the activity's repository field to stay reachable from this
    // package.
    instance.repository = repository;
  }
}

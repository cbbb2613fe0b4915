/*
 * Sets the repository field of a CallScreenActivity from a Repository provider, acting as a Dagger
 * MembersInjector. The provider is asked once for each injectMembers call. injectRepository can
 * also be called on its own to assign the field directly.
 */
package com.melnemex.flashcall.ui.screen.activities;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CallScreenActivity_MembersInjector implements MembersInjector<CallScreenActivity> {
  private final Provider<Repository> repositoryProvider;

  public CallScreenActivity_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<CallScreenActivity> create(
      Provider<Repository> repositoryProvider) {
    return new CallScreenActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(CallScreenActivity instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(CallScreenActivity instance, Repository repository) {
    instance.repository = repository;
  }
}

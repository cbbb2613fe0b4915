/*
 * Sets the repository field of a PermissionActivity from a Repository provider, acting as a Dagger
 * MembersInjector. injectMembers asks the provider once per call. injectRepository can be used
 * alone to assign the field directly.
 */
package com.melnemex.flashcall.ui.screen.activities;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PermissionActivity_MembersInjector implements MembersInjector<PermissionActivity> {
  private final Provider<Repository> repositoryProvider;

  public PermissionActivity_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<PermissionActivity> create(
      Provider<Repository> repositoryProvider) {
    return new PermissionActivity_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(PermissionActivity instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(PermissionActivity instance, Repository repository) {
    instance.repository = repository;
  }
}

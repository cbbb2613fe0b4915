/*
 * Sets the repository field of an ExitAppDialog. injectMembers asks the held Dagger provider for a
 * value on every call and passes it to the static injectRepository, which writes it into the
 * dialog.
 */
package com.melnemex.flashcall.ui.screen.dialogs;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExitAppDialog_MembersInjector implements MembersInjector<ExitAppDialog> {
  private final Provider<Repository> repositoryProvider;

  public ExitAppDialog_MembersInjector(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ExitAppDialog> create(Provider<Repository> repositoryProvider) {
    return new ExitAppDialog_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ExitAppDialog instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(ExitAppDialog instance, Repository repository) {
    // This assignment only compiles while the dialog's repository field is visible from this
    // package.
    instance.repository = repository;
  }
}

/*
 * Makes a new ContactsViewModel on every get() call, using the repository the held provider
 * returns at that moment. create is a static wrapper around the constructor that returns it as a
 * Dagger Factory.
 */
package com.melnemex.flashcall.ui.view_model;

import com.melnemex.flashcall.repository.Repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactsViewModel_Factory implements Factory<ContactsViewModel> {
  private final Provider<Repository> repositoryProvider;

  public ContactsViewModel_Factory(Provider<Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ContactsViewModel get() {
    // Nothing is cached, so each call yields a separate view model.
    return new ContactsViewModel(repositoryProvider.get());
  }

  public static Factory<ContactsViewModel> create(Provider<Repository> repositoryProvider) {
    return new ContactsViewModel_Factory(repositoryProvider);
  }
}

/*
 * Sets the two Repository fields of an NLService through Dagger's MembersInjector interface.
 * injectMembers calls get() on the single provider twice, once for repository and once for
 * keyStorage. Whether both fields end up holding the same object depends on how the provider's
 * binding is scoped. The static inject methods let one field be set directly, without a provider.
 */
package com.melnemex.flashcall.services;

import com.melnemex.flashcall.repository.Repository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NLService_MembersInjector implements MembersInjector<NLService> {
  private final Provider<Repository> keyStorageAndRepositoryProvider;

  public NLService_MembersInjector(Provider<Repository> keyStorageAndRepositoryProvider) {
    this.keyStorageAndRepositoryProvider = keyStorageAndRepositoryProvider;
  }

  public static MembersInjector<NLService> create(
      Provider<Repository> keyStorageAndRepositoryProvider) {
    return new NLService_MembersInjector(keyStorageAndRepositoryProvider);
  }

  @Override
  public void injectMembers(NLService instance) {
    injectRepository(instance, keyStorageAndRepositoryProvider.get());
    injectKeyStorage(instance, keyStorageAndRepositoryProvider.get());
  }

  public static void injectRepository(NLService instance, Repository repository) {
    instance.repository = repository;
  }

  public static void injectKeyStorage(NLService instance, Repository keyStorage) {
    instance.keyStorage = keyStorage;
  }
}

/*
 * Builds the app's object graph: it wires database, network queue and repository providers from a
 * DataModule, then hands those objects to activities, fragments, dialogs and a service through
 * their inject methods. A caller obtains a Builder, supplies a DataModule and an Application, and
 * calls build, which runs initialize once to set up every provider field. The database, request
 * queue and repository providers are cached, so all injected targets share one Repository. The
 * five view model providers are not cached, and each injection wraps them in a fresh
 * ViewModelFactory keyed by view model class.
 */
package com.melnemex.flashcall.di;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.melnemex.flashcall.App;
import com.melnemex.flashcall.db.AppDatabase;
import com.melnemex.flashcall.repository.Repository;
import com.melnemex.flashcall.services.NLService;
import com.melnemex.flashcall.services.NLService_MembersInjector;
import com.melnemex.flashcall.ui.screen.activities.CallScreenActivity;
import com.melnemex.flashcall.ui.screen.activities.CallScreenActivity_MembersInjector;
import com.melnemex.flashcall.ui.screen.activities.CallScreenThemePreviewActivity;
import com.melnemex.flashcall.ui.screen.activities.CallScreenThemePreviewActivity_MembersInjector;
import com.melnemex.flashcall.ui.screen.activities.CompleteInstallActivity;
import com.melnemex.flashcall.ui.screen.activities.CompleteInstallActivity_MembersInjector;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import com.melnemex.flashcall.ui.screen.activities.MainActivity_MembersInjector;
import com.melnemex.flashcall.ui.screen.activities.PermissionActivity;
import com.melnemex.flashcall.ui.screen.activities.PermissionActivity_MembersInjector;
import com.melnemex.flashcall.ui.screen.activities.PremiumActivity;
import com.melnemex.flashcall.ui.screen.activities.PremiumActivity_MembersInjector;
import com.melnemex.flashcall.ui.screen.activities.PrivacyActivity;
import com.melnemex.flashcall.ui.screen.activities.PrivacyActivity_MembersInjector;
import com.melnemex.flashcall.ui.screen.activities.ScreenSaverInstallActivity;
import com.melnemex.flashcall.ui.screen.activities.ScreenSaverInstallActivity_MembersInjector;
import com.melnemex.flashcall.ui.screen.activities.StartActivity;
import com.melnemex.flashcall.ui.screen.activities.StartActivity_MembersInjector;
import com.melnemex.flashcall.ui.screen.dialogs.ExitAppDialog;
import com.melnemex.flashcall.ui.screen.dialogs.ExitAppDialog_MembersInjector;
import com.melnemex.flashcall.ui.screen.dialogs.WatchVideoDialog;
import com.melnemex.flashcall.ui.screen.fragments.CallThemeFragment;
import com.melnemex.flashcall.ui.screen.fragments.CallThemeFragment_MembersInjector;
import com.melnemex.flashcall.ui.screen.fragments.MainSettingsFragment;
import com.melnemex.flashcall.ui.screen.fragments.MainSettingsFragment_MembersInjector;
import com.melnemex.flashcall.ui.screen.fragments.SavedScreenSaverFragment;
import com.melnemex.flashcall.ui.screen.fragments.SavedScreenSaverFragment_MembersInjector;
import com.melnemex.flashcall.ui.screen.fragments.ScreenSaverFragment;
import com.melnemex.flashcall.ui.screen.fragments.ScreenSaverFragment_MembersInjector;
import com.melnemex.flashcall.ui.view_model.CallThemeViewModel;
import com.melnemex.flashcall.ui.view_model.CallThemeViewModel_Factory;
import com.melnemex.flashcall.ui.view_model.ContactsViewModel;
import com.melnemex.flashcall.ui.view_model.ContactsViewModel_Factory;
import com.melnemex.flashcall.ui.view_model.SavedScreenSaverViewModel;
import com.melnemex.flashcall.ui.view_model.SavedScreenSaverViewModel_Factory;
import com.melnemex.flashcall.ui.view_model.ScreenSaverInstallViewModel;
import com.melnemex.flashcall.ui.view_model.ScreenSaverInstallViewModel_Factory;
import com.melnemex.flashcall.ui.view_model.ScreenSaverViewModel;
import com.melnemex.flashcall.ui.view_model.ScreenSaverViewModel_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped in DoubleCheck, so the database is created lazily on the first get() and that same
   * instance is returned afterwards.
   */
  private Provider<AppDatabase> provideAppDatabaseProvider;

  private Provider<RequestQueue> provideRequestQueueProvider;

  /**
   * Single shared repository: every inject method below calls get() on this provider, so all
   * targets receive the same instance once it has been created.
   */
  private Provider<Repository> provideRepository$app_releaseProvider;

  /**
   * The view model providers are plain factories without caching, so each get() builds a new view
   * model from the shared repository.
   */
  private Provider<ContactsViewModel> contactsViewModelProvider;

  private Provider<CallThemeViewModel> callThemeViewModelProvider;

  private Provider<ScreenSaverViewModel> screenSaverViewModelProvider;

  private Provider<ScreenSaverInstallViewModel> screenSaverInstallViewModelProvider;

  private Provider<SavedScreenSaverViewModel> savedScreenSaverViewModelProvider;

  /**
   * Private so the only way in is Builder.build, which has already checked that both required
   * inputs were set.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Every provider field must be assigned here, before any inject method runs, because those
   * methods dereference the fields directly.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck.provider memoizes the wrapped factory with double-checked locking, so
    // DataModule.provideAppDatabase runs at most once even across threads.
    this.provideAppDatabaseProvider = DoubleCheck.provider(
        DataModule_ProvideAppDatabaseFactory.create(builder.dataModule));

    this.provideRequestQueueProvider = DoubleCheck.provider(
        DataModule_ProvideRequestQueueFactory.create(builder.dataModule));

    // Must come after the two assignments above: create stores the provider references it is
    // given, so passing still-unassigned fields would store nulls and fail later on get().
    this.provideRepository$app_releaseProvider = DoubleCheck.provider(
        DataModule_ProvideRepository$app_releaseFactory.create(
            builder.dataModule, provideAppDatabaseProvider, provideRequestQueueProvider));

    // Each view model factory captures the cached repository provider, so every view model
    // instance, though new each time, talks to the same repository.
    this.contactsViewModelProvider =
        ContactsViewModel_Factory.create(provideRepository$app_releaseProvider);

    this.callThemeViewModelProvider =
        CallThemeViewModel_Factory.create(provideRepository$app_releaseProvider);

    this.screenSaverViewModelProvider =
        ScreenSaverViewModel_Factory.create(provideRepository$app_releaseProvider);

    this.screenSaverInstallViewModelProvider =
        ScreenSaverInstallViewModel_Factory.create(provideRepository$app_releaseProvider);

    this.savedScreenSaverViewModelProvider =
        SavedScreenSaverViewModel_Factory.create(provideRepository$app_releaseProvider);
  }

  /**
   * Does nothing; the method exists only to satisfy the interface.
   */
  @Override
  public void inject(App app) {}

  @Override
  public void inject(CallScreenThemePreviewActivity activity) {
    injectCallScreenThemePreviewActivity(activity);
  }

  /**
   * Does nothing; the method exists only to satisfy the interface.
   */
  @Override
  public void inject(WatchVideoDialog dialog) {}

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(CallScreenActivity activity) {
    injectCallScreenActivity(activity);
  }

  @Override
  public void inject(NLService service) {
    injectNLService(service);
  }

  @Override
  public void inject(PermissionActivity activity) {
    injectPermissionActivity(activity);
  }

  @Override
  public void inject(CallThemeFragment fragment) {
    injectCallThemeFragment(fragment);
  }

  @Override
  public void inject(ScreenSaverFragment fragment) {
    injectScreenSaverFragment(fragment);
  }

  @Override
  public void inject(ScreenSaverInstallActivity activity) {
    injectScreenSaverInstallActivity(activity);
  }

  @Override
  public void inject(CompleteInstallActivity activity) {
    injectCompleteInstallActivity(activity);
  }

  @Override
  public void inject(MainSettingsFragment fragment) {
    injectMainSettingsFragment(fragment);
  }

  @Override
  public void inject(PremiumActivity activity) {
    injectPremiumActivity(activity);
  }

  @Override
  public void inject(SavedScreenSaverFragment fragment) {
    injectSavedScreenSaverFragment(fragment);
  }

  @Override
  public void inject(ExitAppDialog dialog) {
    injectExitAppDialog(dialog);
  }

  @Override
  public void inject(PrivacyActivity activity) {
    injectPrivacyActivity(activity);
  }

  @Override
  public void inject(StartActivity activity) {
    injectStartActivity(activity);
  }

  private CallScreenThemePreviewActivity injectCallScreenThemePreviewActivity(
      CallScreenThemePreviewActivity instance) {
    // A new ViewModelFactory and map are built on every injection, but both hold the same provider
    // objects, so only the wrapper is new. The raw Map cast bypasses generic checking of the map's
    // key and value types.
    CallScreenThemePreviewActivity_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(5)
                .put(ContactsViewModel.class, contactsViewModelProvider)
                .put(CallThemeViewModel.class, callThemeViewModelProvider)
                .put(ScreenSaverViewModel.class, screenSaverViewModelProvider)
                .put(ScreenSaverInstallViewModel.class, screenSaverInstallViewModelProvider)
                .put(SavedScreenSaverViewModel.class, savedScreenSaverViewModelProvider)
                .build()));
    // The first get() across the whole component creates the repository, for example when this
    // activity is injected first, and later calls from other targets return that cached instance.
    CallScreenThemePreviewActivity_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    // Same five-entry class-to-provider map as the other view model injections; newMapBuilder(5)
    // sizes it for exactly these five puts.
    MainActivity_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(5)
                .put(ContactsViewModel.class, contactsViewModelProvider)
                .put(CallThemeViewModel.class, callThemeViewModelProvider)
                .put(ScreenSaverViewModel.class, screenSaverViewModelProvider)
                .put(ScreenSaverInstallViewModel.class, screenSaverInstallViewModelProvider)
                .put(SavedScreenSaverViewModel.class, savedScreenSaverViewModelProvider)
                .build()));
    MainActivity_MembersInjector.injectRepository(instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private CallScreenActivity injectCallScreenActivity(CallScreenActivity instance) {
    // Receives only the shared repository, with no view model factory.
    CallScreenActivity_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private NLService injectNLService(NLService instance) {
    // The service gets two fields from this one provider, and both get() calls return the same
    // cached Repository.
    NLService_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    // The key storage field is filled with the repository instance itself, so anything written
    // through either field goes to the same object.
    NLService_MembersInjector.injectKeyStorage(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private PermissionActivity injectPermissionActivity(PermissionActivity instance) {
    PermissionActivity_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private CallThemeFragment injectCallThemeFragment(CallThemeFragment instance) {
    CallThemeFragment_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(5)
                .put(ContactsViewModel.class, contactsViewModelProvider)
                .put(CallThemeViewModel.class, callThemeViewModelProvider)
                .put(ScreenSaverViewModel.class, screenSaverViewModelProvider)
                .put(ScreenSaverInstallViewModel.class, screenSaverInstallViewModelProvider)
                .put(SavedScreenSaverViewModel.class, savedScreenSaverViewModelProvider)
                .build()));
    CallThemeFragment_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private ScreenSaverFragment injectScreenSaverFragment(ScreenSaverFragment instance) {
    ScreenSaverFragment_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(5)
                .put(ContactsViewModel.class, contactsViewModelProvider)
                .put(CallThemeViewModel.class, callThemeViewModelProvider)
                .put(ScreenSaverViewModel.class, screenSaverViewModelProvider)
                .put(ScreenSaverInstallViewModel.class, screenSaverInstallViewModelProvider)
                .put(SavedScreenSaverViewModel.class, savedScreenSaverViewModelProvider)
                .build()));
    ScreenSaverFragment_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private ScreenSaverInstallActivity injectScreenSaverInstallActivity(
      ScreenSaverInstallActivity instance) {
    ScreenSaverInstallActivity_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(5)
                .put(ContactsViewModel.class, contactsViewModelProvider)
                .put(CallThemeViewModel.class, callThemeViewModelProvider)
                .put(ScreenSaverViewModel.class, screenSaverViewModelProvider)
                .put(ScreenSaverInstallViewModel.class, screenSaverInstallViewModelProvider)
                .put(SavedScreenSaverViewModel.class, savedScreenSaverViewModelProvider)
                .build()));
    ScreenSaverInstallActivity_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private CompleteInstallActivity injectCompleteInstallActivity(CompleteInstallActivity instance) {
    CompleteInstallActivity_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private MainSettingsFragment injectMainSettingsFragment(MainSettingsFragment instance) {
    MainSettingsFragment_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private PremiumActivity injectPremiumActivity(PremiumActivity instance) {
    PremiumActivity_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private SavedScreenSaverFragment injectSavedScreenSaverFragment(SavedScreenSaverFragment instance) {
    // Only the view model factory is set here, with no repository injection.
    SavedScreenSaverFragment_MembersInjector.injectViewModelFactory(
        instance,
        new ViewModelFactory(
            (Map) MapBuilder.newMapBuilder(5)
                .put(ContactsViewModel.class, contactsViewModelProvider)
                .put(CallThemeViewModel.class, callThemeViewModelProvider)
                .put(ScreenSaverViewModel.class, screenSaverViewModelProvider)
                .put(ScreenSaverInstallViewModel.class, screenSaverInstallViewModelProvider)
                .put(SavedScreenSaverViewModel.class, savedScreenSaverViewModelProvider)
                .build()));
    return instance;
  }

  private ExitAppDialog injectExitAppDialog(ExitAppDialog instance) {
    ExitAppDialog_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private PrivacyActivity injectPrivacyActivity(PrivacyActivity instance) {
    PrivacyActivity_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  private StartActivity injectStartActivity(StartActivity instance) {
    StartActivity_MembersInjector.injectRepository(
        instance, provideRepository$app_releaseProvider.get());
    return instance;
  }

  /**
   * Collects the DataModule and Application and refuses to build until both are present.
   */
  private static final class Builder implements AppComponent.Builder {
    private DataModule dataModule;

    private Application withApplication;

    @Override
    public AppComponent build() {
      // Checks run in this order, so if both are missing the error names DataModule.
      if (dataModule == null) {
        throw new IllegalStateException(DataModule.class.getCanonicalName() + " must be set");
      }
      if (withApplication == null) {
        throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
      }
      // Construction runs initialize immediately, so the returned component is fully wired.
      return new DaggerAppComponent(this);
    }

    @Override
    public Builder withApplication(Application application) {
      // checkNotNull throws right away on null, so a missing argument fails at this call instead
      // of surfacing later in build.
      this.withApplication = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public Builder dataModule(DataModule dataModule) {
      // Later calls replace the stored module; only the last one set before build is used.
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }
  }
}

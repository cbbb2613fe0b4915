/*
 * Wires dependency injection for the app as one Dagger singleton graph built from DataModule and
 * ViewModelModule. Callers build it through Builder, which must receive the Application and a
 * DataModule instance. They then pass the App, an activity, the service, a dialog or a fragment to
 * the matching inject overload, which fills that object's @Inject members from the graph.
 */
package com.melnemex.flashcall.di

import android.app.Application
import com.melnemex.flashcall.App
import com.melnemex.flashcall.services.NLService
import com.melnemex.flashcall.ui.screen.activities.CallScreenActivity
import com.melnemex.flashcall.ui.screen.activities.CallScreenThemePreviewActivity
import com.melnemex.flashcall.ui.screen.activities.CompleteInstallActivity
import com.melnemex.flashcall.ui.screen.activities.MainActivity
import com.melnemex.flashcall.ui.screen.activities.PermissionActivity
import com.melnemex.flashcall.ui.screen.activities.PremiumActivity
import com.melnemex.flashcall.ui.screen.activities.PrivacyActivity
import com.melnemex.flashcall.ui.screen.activities.ScreenSaverInstallActivity
import com.melnemex.flashcall.ui.screen.activities.StartActivity
import com.melnemex.flashcall.ui.screen.dialogs.ExitAppDialog
import com.melnemex.flashcall.ui.screen.dialogs.WatchVideoDialog
import com.melnemex.flashcall.ui.screen.fragments.CallThemeFragment
import com.melnemex.flashcall.ui.screen.fragments.MainSettingsFragment
import com.melnemex.flashcall.ui.screen.fragments.SavedScreenSaverFragment
import com.melnemex.flashcall.ui.screen.fragments.ScreenSaverFragment
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
    modules = [DataModule::class,
        ViewModelModule::class]
)
interface AppComponent {

    fun inject(app:App)
    fun inject(activity: CallScreenActivity)
    fun inject(service: NLService)
    fun inject(activity: CallScreenThemePreviewActivity)
    fun inject(activity: CompleteInstallActivity)
    fun inject(activity: MainActivity)
    fun inject(activity: PermissionActivity)
    fun inject(activity: PremiumActivity)
    fun inject(activity: PrivacyActivity)
    fun inject(activity: ScreenSaverInstallActivity)
    fun inject(activity: StartActivity)


    fun inject(dialog: ExitAppDialog)
    fun inject(dialog: WatchVideoDialog)

    fun inject(fragment: CallThemeFragment)
    fun inject(fragment: MainSettingsFragment)
    fun inject(fragment: SavedScreenSaverFragment)
    fun inject(fragment: ScreenSaverFragment)

    /**
     * build() throws if withApplication or dataModule was not called, because the Application is a
     * bound instance and DataModule has no no-argument constructor.
     */
    @Component.Builder
    interface Builder {
        fun build(): AppComponent
        @BindsInstance
        fun withApplication(application: Application): Builder
        fun dataModule(dataModule: DataModule): Builder
    }

}

/*
 * Registers five ViewModels in a Dagger multibound map keyed by class through ViewModelKey, and
 * exposes ViewModelFactory as the ViewModelProvider.Factory. Classes that request a factory get
 * ViewModelFactory, and the map entries are the route by which ViewModels are created.
 */
package com.melnemex.flashcall.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melnemex.flashcall.ui.view_model.CallThemeViewModel
import com.melnemex.flashcall.ui.view_model.ContactsViewModel
import com.melnemex.flashcall.ui.view_model.SavedScreenSaverViewModel
import com.melnemex.flashcall.ui.view_model.ScreenSaverInstallViewModel
import com.melnemex.flashcall.ui.view_model.ScreenSaverViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelModule {

    /**
     * This only aliases the type, so its scope and construction come from ViewModelFactory's own
     * binding.
     */
    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * Each ViewModel needs one method like this one, or the map has no entry for its class. Two
     * methods with the same key fail at compile time.
     */
    @Binds
    @IntoMap
    @ViewModelKey(CallThemeViewModel::class)
    internal abstract fun callThemeViewModel(themeViewModel: CallThemeViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ContactsViewModel::class)
    internal abstract fun contactsViewModel(viewModel: ContactsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SavedScreenSaverViewModel::class)
    internal abstract fun galleryViewModel(viewModel: SavedScreenSaverViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ScreenSaverInstallViewModel::class)
    internal abstract fun wallpaperSetViewModel(viewModel: ScreenSaverInstallViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ScreenSaverViewModel::class)
    internal abstract fun wallpaperViewModel(viewModel: ScreenSaverViewModel): ViewModel

}

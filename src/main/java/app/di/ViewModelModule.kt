/*
 * Builds a map from ViewModel class to view-model binding, one multibound entry per view model,
 * and exposes ViewModelFactory as the ViewModelProvider.Factory. Screens that inject the factory
 * can thus get every view model listed here, each built with its own constructor dependencies. A
 * view model missing here has no entry in that map.
 */
package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AttachmentViewModel
import app.viewmodel.ContainerViewModel
import app.viewmodel.DriverProfileViewModel
import app.viewmodel.EpodViewModel
import app.viewmodel.HistoryViewModel
import app.viewmodel.JobDetailViewModel
import app.viewmodel.JobListViewModel
import app.viewmodel.MoverSelectionViewModel
import app.viewmodel.PasswordViewModel
import app.viewmodel.ServiceViewModel
import app.viewmodel.SettingViewModel
import app.viewmodel.SignInViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * The view models that ViewModelFactory builds, each under its class.
 */
@Module
internal abstract class ViewModelModule {

    /**
     * Injecting ViewModelProvider.Factory anywhere yields ViewModelFactory, which Dagger must be
     * able to build itself.
     */
    @Binds
    abstract fun viewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Binds @IntoMap @ViewModelKey(AttachmentViewModel::class)
    abstract fun attachmentViewModel(viewModel: AttachmentViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(ContainerViewModel::class)
    abstract fun containerViewModel(viewModel: ContainerViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(DriverProfileViewModel::class)
    abstract fun driverProfileViewModel(viewModel: DriverProfileViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(EpodViewModel::class)
    abstract fun epodViewModel(viewModel: EpodViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(HistoryViewModel::class)
    abstract fun historyViewModel(viewModel: HistoryViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(JobDetailViewModel::class)
    abstract fun jobDetailViewModel(viewModel: JobDetailViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(JobListViewModel::class)
    abstract fun jobListViewModel(viewModel: JobListViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(MoverSelectionViewModel::class)
    abstract fun moverSelectionViewModel(viewModel: MoverSelectionViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(PasswordViewModel::class)
    abstract fun passwordViewModel(viewModel: PasswordViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(ServiceViewModel::class)
    abstract fun serviceViewModel(viewModel: ServiceViewModel): ViewModel

    @Binds @IntoMap @ViewModelKey(SettingViewModel::class)
    abstract fun settingViewModel(viewModel: SettingViewModel): ViewModel

    /**
     * No entry here adds a scope, so scoping follows each view model class's own annotation.
     */
    @Binds @IntoMap @ViewModelKey(SignInViewModel::class)
    abstract fun signInViewModel(viewModel: SignInViewModel): ViewModel
}

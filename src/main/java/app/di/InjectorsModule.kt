/*
 * Fills dagger-android's map from component class to injector factory, which the injection calls
 * look up by the runtime class of the object being injected. Nine entries come from hand-written
 * subcomponents whose builders are bound into the map by class key. The rest are declared with
 * @ContributesAndroidInjector, which generates a subcomponent and its map entry. Only the settings
 * fragment gets extra modules, so its presenter binding exists only inside its own subcomponent.
 */
package app.di

import app.chat.ContainerCollectionFragment
import app.chat.DeliveryFragment
import app.chat.JobListFragment
import app.chat.HistoryFragment
import app.chat.ProfileFragment
import app.chat.RegistrationVerificationFragment
import app.chat.ServiceFragment
import app.chat.SettingsFragment
import app.chat.SupportFragment
import app.chat.VehicleFragment
import app.di2.OnBoardingActivitySubcomponent
import app.di2.ServiceRequestActivitySubcomponent
import app.di2.SetNewPasswordActivitySubcomponent
import app.di2.SettingsModule
import app.di2.SimpleDialogActivitySubcomponent
import app.di2.SplashActivitySubcomponent
import app.di2.StartJobIntentServiceSubcomponent
import app.di2.UpdatePasswordActivitySubcomponent
import app.di2.UpdatePhoneNumberActivitySubcomponent
import app.di2.WebViewActivitySubcomponent
import chat.GroupChatFragment
import com.zenlenix.hcs.service.AlarmBootReceiver
import com.zenlenix.hcs.service.AlarmReceiver
import com.zenlenix.hcs.service.AttachmentService
import com.zenlenix.hcs.service.GeofenceJobIntentService
import com.zenlenix.hcs.service.JobsUpdateService
import com.zenlenix.hcs.service.LocationJobService
import com.zenlenix.hcs.service.LocationUpdateService
import com.zenlenix.hcs.service.PusherEventsListenerService
import com.zenlenix.hcs.service.StartJobIntentService
import com.zenlenix.hcs.view.activity.ApperanceActivity
import com.zenlenix.hcs.view.activity.AttachmentActivity
import com.zenlenix.hcs.view.activity.DeliveryAttachmentActivity
import com.zenlenix.hcs.view.activity.DialogActivity
import com.zenlenix.hcs.view.activity.FeedbackActivity
import com.zenlenix.hcs.view.activity.ForgotPasswordActivity
import com.zenlenix.hcs.view.activity.HistoryDailyActivity
import com.zenlenix.hcs.view.activity.HistoryMonthlyActivity
import com.zenlenix.hcs.view.activity.JobDetailsActivity
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.NewJobDetailsActivity
import com.zenlenix.hcs.view.activity.NoVehicleAssignedDialog
import com.zenlenix.hcs.view.activity.NotificationDialog
import com.zenlenix.hcs.view.activity.OnBoardingActivity
import com.zenlenix.hcs.view.activity.ServiceRequestActivity
import com.zenlenix.hcs.view.activity.SetNewPasswordActivity
import com.zenlenix.hcs.view.activity.SignInActivity
import com.zenlenix.hcs.view.activity.SimpleDialogActivity
import com.zenlenix.hcs.view.activity.SplashActivity
import com.zenlenix.hcs.view.activity.UpdatePasswordActivity
import com.zenlenix.hcs.view.activity.UpdatePhoneNumberActivity
import com.zenlenix.hcs.view.activity.WebViewActivity
import contract.SettingsPresenter
import dagger.Binds
import dagger.Module
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import presenter.SettingsPresenterImpl

/**
 * An injector for every activity, fragment, service and receiver that has @Inject members (dagger-android):
 * the subcomponents of app/di2 where they exist, generated ones for the rest.
 */
@Module(
    subcomponents = [
        OnBoardingActivitySubcomponent::class,
        ServiceRequestActivitySubcomponent::class,
        SetNewPasswordActivitySubcomponent::class,
        SimpleDialogActivitySubcomponent::class,
        SplashActivitySubcomponent::class,
        UpdatePasswordActivitySubcomponent::class,
        UpdatePhoneNumberActivitySubcomponent::class,
        WebViewActivitySubcomponent::class,
        StartJobIntentServiceSubcomponent::class
    ]
)
internal abstract class InjectorsModule {

    /**
     * A builder can be bound as AndroidInjector.Factory only if its type is assignable to that
     * interface. The class key must be the exact class the subcomponent injects, since lookup uses
     * the object's runtime class and a subclass gets no injector through this entry. A second
     * entry with the same key fails at compile time.
     */
    @Binds @IntoMap @ClassKey(OnBoardingActivity::class)
    abstract fun onBoardingActivity(factory: OnBoardingActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @Binds @IntoMap @ClassKey(ServiceRequestActivity::class)
    abstract fun serviceRequestActivity(factory: ServiceRequestActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @Binds @IntoMap @ClassKey(SetNewPasswordActivity::class)
    abstract fun setNewPasswordActivity(factory: SetNewPasswordActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @Binds @IntoMap @ClassKey(SimpleDialogActivity::class)
    abstract fun simpleDialogActivity(factory: SimpleDialogActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @Binds @IntoMap @ClassKey(SplashActivity::class)
    abstract fun splashActivity(factory: SplashActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @Binds @IntoMap @ClassKey(UpdatePasswordActivity::class)
    abstract fun updatePasswordActivity(factory: UpdatePasswordActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @Binds @IntoMap @ClassKey(UpdatePhoneNumberActivity::class)
    abstract fun updatePhoneNumberActivity(factory: UpdatePhoneNumberActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    @Binds @IntoMap @ClassKey(WebViewActivity::class)
    abstract fun webViewActivity(factory: WebViewActivitySubcomponent.Builder): AndroidInjector.Factory<*>

    /**
     * ClassKey entries for services go into the same map as the activities, and this service's
     * subcomponent builder is bound the same way as theirs.
     */
    @Binds @IntoMap @ClassKey(StartJobIntentService::class)
    abstract fun startJobIntentService(factory: StartJobIntentServiceSubcomponent.Builder): AndroidInjector.Factory<*>

    @ContributesAndroidInjector abstract fun apperanceActivity(): ApperanceActivity

    @ContributesAndroidInjector abstract fun attachmentActivity(): AttachmentActivity

    @ContributesAndroidInjector abstract fun deliveryAttachmentActivity(): DeliveryAttachmentActivity

    @ContributesAndroidInjector abstract fun dialogActivity(): DialogActivity

    @ContributesAndroidInjector abstract fun feedbackActivity(): FeedbackActivity

    @ContributesAndroidInjector abstract fun forgotPasswordActivity(): ForgotPasswordActivity

    @ContributesAndroidInjector abstract fun historyDailyActivity(): HistoryDailyActivity

    @ContributesAndroidInjector abstract fun historyMonthlyActivity(): HistoryMonthlyActivity

    @ContributesAndroidInjector abstract fun mainActivity(): MainActivity

    @ContributesAndroidInjector abstract fun jobDetailsActivity(): JobDetailsActivity

    @ContributesAndroidInjector abstract fun newJobDetailsActivity(): NewJobDetailsActivity

    @ContributesAndroidInjector abstract fun noVehicleAssignedDialog(): NoVehicleAssignedDialog

    @ContributesAndroidInjector abstract fun notificationDialog(): NotificationDialog

    @ContributesAndroidInjector abstract fun signInActivity(): SignInActivity

    /**
     * From here the returned types are fragments; each fragment's injector is looked up by its
     * runtime class when the fragment requests injection.
     */
    @ContributesAndroidInjector abstract fun groupChatFragment(): GroupChatFragment

    @ContributesAndroidInjector abstract fun deliveryFragment(): DeliveryFragment

    @ContributesAndroidInjector abstract fun jobListFragment(): JobListFragment

    @ContributesAndroidInjector abstract fun containerCollectionFragment(): ContainerCollectionFragment

    @ContributesAndroidInjector abstract fun historyFragment(): HistoryFragment

    @ContributesAndroidInjector abstract fun profileFragment(): ProfileFragment

    @ContributesAndroidInjector abstract fun registrationVerificationFragment(): RegistrationVerificationFragment

    @ContributesAndroidInjector abstract fun serviceFragment(): ServiceFragment

    @ContributesAndroidInjector abstract fun supportFragment(): SupportFragment

    @ContributesAndroidInjector abstract fun vehicleFragment(): VehicleFragment

    /**
     * The generated subcomponent for SettingsFragment installs SettingsModule and
     * SettingsBindings, so their bindings, such as SettingsPresenter, reach this fragment and
     * objects built in its subcomponent but no other injector; SettingsModule must not bind
     * SettingsPresenter again, or the binding is duplicated.
     */
    @ContributesAndroidInjector(modules = [SettingsModule::class, SettingsBindings::class])
    abstract fun settingsFragment(): SettingsFragment

    @ContributesAndroidInjector abstract fun attachmentService(): AttachmentService

    @ContributesAndroidInjector abstract fun geofenceJobIntentService(): GeofenceJobIntentService

    @ContributesAndroidInjector abstract fun jobsUpdateService(): JobsUpdateService

    @ContributesAndroidInjector abstract fun locationJobService(): LocationJobService

    @ContributesAndroidInjector abstract fun locationUpdateService(): LocationUpdateService

    @ContributesAndroidInjector abstract fun pusherEventsListenerService(): PusherEventsListenerService

    /**
     * Broadcast receivers are created by the system per broadcast, so each new instance needs its
     * own injection, found through this entry by class.
     */
    @ContributesAndroidInjector abstract fun alarmReceiver(): AlarmReceiver

    @ContributesAndroidInjector abstract fun alarmBootReceiver(): AlarmBootReceiver

    @Module
    abstract class SettingsBindings {
        /**
         * Anything in the settings subcomponent that asks for SettingsPresenter receives
         * SettingsPresenterImpl; no scope is added, so scoping follows that class's own
         * annotation.
         */
        @Binds abstract fun settingsPresenter(impl: SettingsPresenterImpl): SettingsPresenter
    }
}

/*
 * Binds the injected UpdatePhoneNumberActivity as the UpdatePhoneContainer, so code that asks for
 * that interface gets the activity itself.
 */
package app.di2

import com.zenlenix.hcs.view.activity.UpdatePhoneNumberActivity
import dagger.Module
import dagger.Provides
import ui.dialog.UpdatePhoneContainer

@Module
internal object UpdatePhoneModule {

    @Provides
    @JvmStatic
    fun provideUpdatePhoneView(updatePhoneContainerView: UpdatePhoneNumberActivity): UpdatePhoneContainer =
        updatePhoneContainerView
}

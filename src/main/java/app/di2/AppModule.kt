/*
 * Dagger bindings rooted in the HcsApp instance: the app is exposed as the Context, asked for the
 * alarm system service, and passed to HcsApiFactory to build the HcsApi client.
 */
package app.di2

import android.app.AlarmManager
import android.content.Context
import api.HcsApi
import api.HcsApiFactory
import com.zenlenix.hcs.HcsApp
import dagger.Module
import dagger.Provides

@Module
internal object AppModule {

    @Provides
    fun provideContext(hcsApp: HcsApp): Context = hcsApp

    @Provides
    fun provideAlarmManager(application: HcsApp): AlarmManager {
        return application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    @Provides
    fun provideAppHelper(application: HcsApp): HcsApi {
        return HcsApiFactory.create(application)
    }
}

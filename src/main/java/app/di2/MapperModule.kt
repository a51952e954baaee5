/*
 * Dagger module that hands out a new, unscoped NewJobListItemMapper or PhoneCodeMapper, built with
 * no arguments, wherever one is injected.
 */
package app.di2

import com.zenlenix.hcs.ui.model.mapper.NewJobListItemMapper
import com.zenlenix.hcs.ui.model.mapper.PhoneCodeMapper
import dagger.Module
import dagger.Provides

@Module
internal object MapperModule {

    @Provides
    fun provideNewJobListItemMapper(): NewJobListItemMapper = NewJobListItemMapper()

    @Provides
    fun providePhoneCodeMapper(): PhoneCodeMapper = PhoneCodeMapper()
}

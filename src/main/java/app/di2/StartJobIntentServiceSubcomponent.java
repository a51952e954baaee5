/*
 * Declares the Dagger subcomponent that injects members into a StartJobIntentService, created
 * through the nested Factory from that instance.
 */
package app.di2;

import com.zenlenix.hcs.service.StartJobIntentService;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface StartJobIntentServiceSubcomponent extends AndroidInjector<StartJobIntentService> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<StartJobIntentService> {}
}

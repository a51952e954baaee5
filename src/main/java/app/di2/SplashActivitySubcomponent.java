/*
 * Declares the Dagger subcomponent that injects members into a SplashActivity, created by its
 * nested Factory from that activity.
 */
package app.di2;

import com.zenlenix.hcs.view.activity.SplashActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<SplashActivity> {}
}

/*
 * Declares the Dagger subcomponent that injects members into an OnBoardingActivity, created
 * through the nested Factory from that activity.
 */
package app.di2;

import com.zenlenix.hcs.view.activity.OnBoardingActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface OnBoardingActivitySubcomponent extends AndroidInjector<OnBoardingActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<OnBoardingActivity> {}
}

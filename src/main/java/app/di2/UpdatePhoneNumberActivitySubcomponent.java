/*
 * Declares the Dagger subcomponent that injects members into an UpdatePhoneNumberActivity, created
 * through its nested Factory from that activity.
 */
package app.di2;

import com.zenlenix.hcs.view.activity.UpdatePhoneNumberActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface UpdatePhoneNumberActivitySubcomponent extends AndroidInjector<UpdatePhoneNumberActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<UpdatePhoneNumberActivity> {}
}

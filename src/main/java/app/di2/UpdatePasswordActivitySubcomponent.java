/*
 * Declares the Dagger subcomponent that injects members into an UpdatePasswordActivity, created
 * through its nested Factory from that activity.
 */
package app.di2;

import com.zenlenix.hcs.view.activity.UpdatePasswordActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface UpdatePasswordActivitySubcomponent extends AndroidInjector<UpdatePasswordActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<UpdatePasswordActivity> {}
}

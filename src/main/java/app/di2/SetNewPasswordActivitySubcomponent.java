/*
 * Declares the Dagger subcomponent that injects members into a SetNewPasswordActivity, created
 * through its nested Factory from that activity.
 */
package app.di2;

import com.zenlenix.hcs.view.activity.SetNewPasswordActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SetNewPasswordActivitySubcomponent extends AndroidInjector<SetNewPasswordActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<SetNewPasswordActivity> {}
}

/*
 * Declares the Dagger subcomponent that injects members into a SimpleDialogActivity, created
 * through the nested Factory from that activity.
 */
package app.di2;

import com.zenlenix.hcs.view.activity.SimpleDialogActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SimpleDialogActivitySubcomponent extends AndroidInjector<SimpleDialogActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<SimpleDialogActivity> {}
}

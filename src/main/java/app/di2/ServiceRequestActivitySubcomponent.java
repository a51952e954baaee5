/*
 * Declares the Dagger subcomponent that injects members into a ServiceRequestActivity, created
 * through its nested Factory from that activity.
 */
package app.di2;

import com.zenlenix.hcs.view.activity.ServiceRequestActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface ServiceRequestActivitySubcomponent extends AndroidInjector<ServiceRequestActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<ServiceRequestActivity> {}
}

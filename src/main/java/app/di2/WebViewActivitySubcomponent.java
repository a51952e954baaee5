/*
 * Declares the Dagger subcomponent that injects members into a WebViewActivity, created by its
 * nested Factory from that activity.
 */
package app.di2;

import com.zenlenix.hcs.view.activity.WebViewActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface WebViewActivitySubcomponent extends AndroidInjector<WebViewActivity> {
  @Subcomponent.Factory
  interface Builder extends AndroidInjector.Factory<WebViewActivity> {}
}

package base;

import android.app.Application;

import javax.inject.Inject;

import app.di.AppComponent;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

/**
 * The application's base: it exposes the component that builds the object graph, and the injector
 * that activities, fragments, services and receivers use (dagger-android) once the graph has
 * injected the application.
 */
public abstract class BaseApplication extends Application implements HasAndroidInjector {

    @Inject
    DispatchingAndroidInjector<Object> androidInjector;

    public abstract AppComponent getAppComponent();

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }
}

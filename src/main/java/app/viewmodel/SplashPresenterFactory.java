/*
 * Builds a new AttachmentViewModel on every get() from the HcsApp and an
 * app.network.JobRepository, both fetched from their providers when get() runs.
 */
package app.viewmodel;

import com.zenlenix.hcs.HcsApp;

import app.inject.ProvisionFactory;

import app.network.JobRepository;

public final class SplashPresenterFactory implements ProvisionFactory<AttachmentViewModel> {
  private final javax.inject.Provider<HcsApp> appProvider;

  private final javax.inject.Provider<JobRepository> sessionProvider;

  public SplashPresenterFactory(javax.inject.Provider<HcsApp> appProvider,
      javax.inject.Provider<JobRepository> sessionProvider) {
    this.appProvider = appProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AttachmentViewModel get() {
    // Java evaluates arguments left to right, so the HcsApp provider is queried before the
    // JobRepository provider.
    return createPresenter(appProvider.get(), sessionProvider.get());
  }

  public static SplashPresenterFactory create(javax.inject.Provider<HcsApp> appProvider,
      javax.inject.Provider<JobRepository> sessionProvider) {
    return new SplashPresenterFactory(appProvider, sessionProvider);
  }

  /**
   * Static construction step; the view model receives both dependencies through its constructor
   * only.
   */
  public static AttachmentViewModel createPresenter(HcsApp app, JobRepository session) {
    return new AttachmentViewModel(app, session);
  }
}

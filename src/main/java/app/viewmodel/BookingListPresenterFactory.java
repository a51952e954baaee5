/*
 * Builds a new ContainerViewModel on every get(), passing the JobRepository from sessionProvider
 * to its constructor.
 */
package app.viewmodel;

import app.inject.ProvisionFactory;

import app.network.JobRepository;

public final class BookingListPresenterFactory implements ProvisionFactory<ContainerViewModel> {
  /**
   * Queried again on each get(). Whether separate view models share one JobRepository depends on
   * how this provider is bound.
   */
  private final javax.inject.Provider<JobRepository> sessionProvider;

  public BookingListPresenterFactory(javax.inject.Provider<JobRepository> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public ContainerViewModel get() {
    return newBookingListPresenter(sessionProvider.get());
  }

  public static BookingListPresenterFactory create(
      javax.inject.Provider<JobRepository> sessionProvider) {
    return new BookingListPresenterFactory(sessionProvider);
  }

  /**
   * Static construction step; the view model gets its only dependency through the constructor.
   */
  public static ContainerViewModel newBookingListPresenter(JobRepository session) {
    return new ContainerViewModel(session);
  }
}

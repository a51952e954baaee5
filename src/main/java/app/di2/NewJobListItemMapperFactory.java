/*
 * Supplies the NewJobListItemMapper from MapperModule.INSTANCE through one shared factory object
 * that is created lazily.
 */
package app.di2;

import com.zenlenix.hcs.ui.model.mapper.NewJobListItemMapper;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class NewJobListItemMapperFactory implements ProvisionFactory<NewJobListItemMapper> {
  public static NewJobListItemMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public NewJobListItemMapper get() {
    return proxyProvideNewJobListItemMapper();
  }

  /**
   * get() calls this on every request, so each request reaches the module; whether the same mapper
   * is reused is up to provideNewJobListItemMapper.
   */
  public static NewJobListItemMapper proxyProvideNewJobListItemMapper() {
    return NullChecks.ensureNotNull(MapperModule.INSTANCE.provideNewJobListItemMapper());
  }

  private static final class InstanceHolder {
    private static final NewJobListItemMapperFactory INSTANCE = new NewJobListItemMapperFactory();
  }
}

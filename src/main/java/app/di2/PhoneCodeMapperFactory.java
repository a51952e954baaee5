/*
 * Supplies the PhoneCodeMapper from MapperModule.INSTANCE through a single factory object that is
 * created on the first use of create().
 */
package app.di2;

import com.zenlenix.hcs.ui.model.mapper.PhoneCodeMapper;

import app.inject.NullChecks;
import app.inject.ProvisionFactory;

public final class PhoneCodeMapperFactory implements ProvisionFactory<PhoneCodeMapper> {
  public static PhoneCodeMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public PhoneCodeMapper get() {
    return proxyProvidePhoneCodeMapper();
  }

  /**
   * This method takes no inputs, so get() needs no providers, and each call asks
   * providePhoneCodeMapper again.
   */
  public static PhoneCodeMapper proxyProvidePhoneCodeMapper() {
    return NullChecks.ensureNotNull(MapperModule.INSTANCE.providePhoneCodeMapper());
  }

  private static final class InstanceHolder {
    private static final PhoneCodeMapperFactory INSTANCE = new PhoneCodeMapperFactory();
  }
}

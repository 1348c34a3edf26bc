package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RemoteConfigFactory implements Factory<S3Manager> {
  private final AppModule module;

  public RemoteConfigFactory(AppModule module) {
    this.module = module;
  }

  public static RemoteConfigFactory create(AppModule module) {
    return new RemoteConfigFactory(module);
  }

  @Override
  public S3Manager get() {
    return createRemoteConfig();
  }

  public S3Manager createRemoteConfig() {
    // Returns S3Manager.getInstance(). A null throws here.
    return Preconditions.checkNotNull(module.createRemoteConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory that returns the result of AppModule.createS3Manager, which comes from
 * S3Manager.getInstance, and throws NullPointerException if it is null. In the component, only the
 * video menu factory receives it.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class S3ManagerFactory implements Factory<S3Manager> {
  private final AppModule module;

  public S3ManagerFactory(AppModule module) {
    this.module = module;
  }

  public static S3ManagerFactory create(AppModule module) {
    return new S3ManagerFactory(module);
  }

  @Override
  public S3Manager get() {
    return createS3Manager();
  }

  public S3Manager createS3Manager() {
    return Preconditions.checkNotNull(module.createS3Manager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

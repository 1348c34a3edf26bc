/*
 * Dagger factory that asks AppModule.createDatabase for an AmazonSimpleDB client on each get() and
 * throws NullPointerException if the module returns null. AppComponentImpl wraps it in
 * DoubleCheck, so one client is shared.
 */
package unnamed;

import com.amazonaws.services.simpledb.AmazonSimpleDB;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AmazonDbFactory implements Factory<AmazonSimpleDB> {
  private final AppModule module;

  public AmazonDbFactory(AppModule module) {
    this.module = module;
  }

  public static AmazonDbFactory create(AppModule module) {
    return new AmazonDbFactory(module);
  }

  @Override
  public AmazonSimpleDB get() {
    return createAmazonDb();
  }

  public AmazonSimpleDB createAmazonDb() {
    return Preconditions.checkNotNull(module.createDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

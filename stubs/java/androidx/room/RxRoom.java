/* Stand-in for room-rxjava2 (not served): runs a query for each subscriber. */
package androidx.room;

import io.reactivex.Single;
import java.util.concurrent.Callable;

public class RxRoom {
  public static <T> Single<T> createSingle(Callable<T> callable) {
    return Single.fromCallable(callable);
  }
}

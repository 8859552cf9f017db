/* Stand-in for room-rxjava2 (not served): a query for one value found none. */
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
  public EmptyResultSetException(String message) {
    super(message);
  }
}

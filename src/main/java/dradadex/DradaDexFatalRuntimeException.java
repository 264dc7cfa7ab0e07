/*
 * An unchecked exception for an unrecoverable middleware error, carrying a message, a cause or
 * both.
 */
package dradadex;

/**
 * An unrecoverable error inside the middleware.
 */
public class DradaDexFatalRuntimeException extends RuntimeException {

  public DradaDexFatalRuntimeException(String message) {
    super(message);
  }

  public DradaDexFatalRuntimeException(Throwable cause) {
    super(cause);
  }

  public DradaDexFatalRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}

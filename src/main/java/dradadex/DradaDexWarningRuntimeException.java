/*
 * An unchecked exception for a reported error that the caller may recover from.
 */
package dradadex;

/**
 * An error that the middleware reports and that the caller may recover from.
 */
public class DradaDexWarningRuntimeException extends RuntimeException {

  public DradaDexWarningRuntimeException(String message) {
    super(message);
  }

  public DradaDexWarningRuntimeException(Throwable cause) {
    super(cause);
  }

  public DradaDexWarningRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}

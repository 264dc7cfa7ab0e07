/*
 * An unchecked exception for a configuration key that is missing or holds a value that does not
 * parse.
 */
package dradadex;

/**
 * A configuration key that is missing or whose value does not parse.
 */
public class DradaDexConfigException extends RuntimeException {

  public DradaDexConfigException(String message) {
    super(message);
  }

  public DradaDexConfigException(Throwable cause) {
    super(cause);
  }

  public DradaDexConfigException(String message, Throwable cause) {
    super(message, cause);
  }
}

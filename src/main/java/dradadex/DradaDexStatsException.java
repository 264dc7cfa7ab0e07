/*
 * A checked exception for a statistic that cannot be read or written, carrying a numeric reason
 * code.
 */
package dradadex;

/**
 * A statistic that cannot be read or written. The code tells why:
 * 2 means that the statistic is read-only.
 */
public class DradaDexStatsException extends Exception {

  private final int code;

  public DradaDexStatsException(String statsName, int code) {
    // The message holds both the statistic's name and the code, for example "Statistic x: error
    // 2".
    super("Statistic " + statsName + ": error " + code);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}

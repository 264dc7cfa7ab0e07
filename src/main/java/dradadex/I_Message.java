/*
 * Anything sendable exposes its bytes through toByteArray().
 */
package dradadex;

/**
 * A message that can be sent: it has a byte form.
 */
public interface I_Message {

  public byte[] toByteArray();
}

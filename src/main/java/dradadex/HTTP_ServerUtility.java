/*
 * Formats byte arrays as hexadecimal text by handing them to BluecoveAddr.
 */
package dradadex;

import dradadex.address.BluecoveAddr;

/**
 * Helpers for the overlay server's messages.
 */
public class HTTP_ServerUtility {

  /**
   * @return the bytes in hexadecimal, two digits each
   */
  public static String toHexString(byte[] bytes) {
    return BluecoveAddr.byteArrayToHexString(bytes);
  }
}

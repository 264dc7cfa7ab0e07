/*
 * Writes bytes as two-digit hexadecimal text for event documents, using BluecoveAddr's conversion.
 */
package dradadex.FSMSCXML;

import dradadex.address.BluecoveAddr;

/**
 * Writes bytes as text for the state machines' events.
 */
public class BinaryEncoder
{
	/**
	 * @return the bytes in hexadecimal, two digits each
	 */
	public static String byteArrayToHexString(byte[] bytes)
	{
		return BluecoveAddr.byteArrayToHexString(bytes);
	}
}

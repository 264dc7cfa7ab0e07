/*
 * Wraps an SCXML model and reads the service's description from datamodel entries by id, with
 * string quotes removed. A missing entry reads as "", so the boolean getters give false and
 * getServiceID throws NumberFormatException.
 */
package dradadex.FSMSCXML;

import java.util.Iterator;

import org.apache.commons.scxml.model.Data;
import org.apache.commons.scxml.model.SCXML;

/**
 * A service specification: an SCXML state machine whose datamodel also
 * describes the service: ServiceID, ServiceType ("message-oriented" or
 * "stream-oriented"), MessageStoreWillForwardMessage, IncludeNodeData and
 * ProcessIntermediateUnicastMessage.
 */
public class FSM
{
	private SCXML scxml;
	private String fileName;

	public FSM(SCXML scxml, String fileName)
	{
		this.scxml = scxml;
		this.fileName = fileName;
	}

	public FSM(SCXML scxml)
	{
		this(scxml, null);
	}

	public SCXML getSCXML()
	{
		return scxml;
	}

	public short getServiceID()
	{
		return Short.parseShort(describe("ServiceID"));
	}

	public String getServiceType()
	{
		return describe("ServiceType");
	}

	public boolean messageStoreWillForwardMessage()
	{
		// Boolean.parseBoolean is true only for "true" in any case; "yes" gives false.
		return Boolean.parseBoolean(describe("MessageStoreWillForwardMessage"));
	}

	public boolean includeNodeData()
	{
		return Boolean.parseBoolean(describe("IncludeNodeData"));
	}

	public boolean processIntermediateUnicastMessage()
	{
		return Boolean.parseBoolean(describe("ProcessIntermediateUnicastMessage"));
	}

	/**
	 * @return the expression of the datamodel entry, without the quotes of a
	 *         string, or "" if the specification has none
	 */
	private String describe(String id)
	{
		if (scxml.getDatamodel() != null)
		{
			for (Iterator i = scxml.getDatamodel().getData().iterator(); i.hasNext();)
			{
				Data data = (Data) i.next();
				// The first entry with this id and an expression wins; later duplicates are
				// ignored.
				if (id.equals(data.getId()) && data.getExpr() != null)
					return data.getExpr().trim().replaceAll("^'(.*)'$", "$1");
			}
		}
		return "";
	}

	public String toString()
	{
		return "FSM " + (fileName != null ? fileName : "") + " (service " + describe("ServiceID") + ")";
	}
}

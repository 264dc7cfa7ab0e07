/*
 * Builds the XML document handed to a state machine: a Message element with one child per field, a
 * Timer element, and optionally a NodeData element, all under an Event root.
 * MessageStoreGenericFSM turns each child's text into a variable and picks the event name from
 * these parts. The described message is kept so custom actions can act on it.
 */
package dradadex.FSMSCXML;

import dradadex.FSM.FSM_Extension;
import dradadex.I_LogicalAddress;
import dradadex.OL_Message;
import dradadex.Timer_ID;

import nu.xom.Document;
import nu.xom.Element;

/**
 * The document a state machine receives as an event: a message, with its
 * fields, or an expired timer, and this node's data for the specifications
 * that ask for it. It keeps the message it describes.
 */
public class Event extends Document
{
	private OL_Message message;

	public Event()
	{
		super(new Element("Event"));
	}

	/**
	 * Describes the message: MessageIdentifier, ServiceIdentifier,
	 * MessageType, DeliveryMode, HopLimit, SourceAddress, PreviousHopAddress,
	 * RootAddress, and its Payload in hex when it has one.
	 */
	public void setMessage(OL_Message message)
	{
		this.message = message;
		// The message must carry an FSM extension, or the next line fails.
		FSM_Extension extension = (FSM_Extension) message.getFirstExtensionByType(FSM_Extension.TYPE);
		I_LogicalAddress root = extension.getRoot();
		// Without an explicit root, a unicast message's root is its destination, and any other
		// message's root is its source.
		if (root == null)
			root = message.getDeliveryMode() == 3 ? message.getDestinationAddress() : message.getSourceAddress();
		// A message that has not yet been forwarded reports its source as the previous hop.
		I_LogicalAddress previousHop = message.getPreviousHopAddress() != null
			? message.getPreviousHopAddress() : message.getSourceAddress();

		Element element = new Element("Message");
		add(element, "MessageIdentifier", BinaryEncoder.byteArrayToHexString(extension.getUniqueID()));
		add(element, "ServiceIdentifier", Short.toString(extension.getFSMID()));
		add(element, "MessageType", Byte.toString(extension.getType()));
		add(element, "DeliveryMode", Byte.toString(message.getDeliveryMode()));
		add(element, "HopLimit", Byte.toString(message.getHopLimit()));
		// A null address becomes the text "null", not an empty element.
		add(element, "SourceAddress", String.valueOf(message.getSourceAddress()));
		add(element, "PreviousHopAddress", String.valueOf(previousHop));
		add(element, "RootAddress", String.valueOf(root));
		// Payload is left out when there is none. Its presence is what makes the event "data"
		// rather than "control".
		if (message.getPayload() != null)
			add(element, "Payload", BinaryEncoder.byteArrayToHexString(message.getPayload()));
		getRootElement().appendChild(element);
	}

	/**
	 * Describes an expired timer: its index or object.
	 */
	public void setTimer(Timer_ID timer)
	{
		// Timer is a direct child of Event with text only, so it is read separately from the field
		// loop.
		add(getRootElement(), "Timer", String.valueOf(timer.getKey()));
	}

	/**
	 * Adds this node's data: its logical address, as NodeAddress.
	 */
	public void setNodeData(MessageStoreGenericFSM fsm)
	{
		Element element = new Element("NodeData");
		add(element, "NodeAddress", String.valueOf(fsm.getSocket().getLogicalAddress()));
		getRootElement().appendChild(element);
	}

	public Document getSpecification()
	{
		// The event is itself the document, so this returns the same object.
		return this;
	}

	/** @return the message the event describes, or null */
	public OL_Message getMessage()
	{
		return message;
	}

	private static void add(Element parent, String name, String text)
	{
		Element child = new Element(name);
		child.appendChild(text);
		parent.appendChild(child);
	}
}

/*
 * Runs one SCXML executor per message: the store starts it with startFSM and then feeds it event
 * documents through handleEvent. handleEvent copies each field into the shared Jexl context and
 * keeps the last described message. The custom actions find this object through the context's
 * "fsm" variable and use its socket, store, config, message and forward to act. A retransmission
 * counter lives here as well.
 */
package dradadex.FSMSCXML;

import dradadex.DradaDexConfig;
import dradadex.DradaDexWarningRuntimeException;
import dradadex.FSM.FSM_Extension;
import dradadex.I_LogicalAddress;
import dradadex.OL_Message;
import dradadex.OL_Socket;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

import org.apache.commons.scxml.SCInstance;
import org.apache.commons.scxml.SCXMLExecutor;
import org.apache.commons.scxml.TriggerEvent;
import org.apache.commons.scxml.env.SimpleDispatcher;
import org.apache.commons.scxml.env.SimpleErrorReporter;
import org.apache.commons.scxml.env.jexl.JexlContext;
import org.apache.commons.scxml.env.jexl.JexlEvaluator;
import org.apache.commons.scxml.model.ModelException;

/**
 * One running instance of a service specification, for one message.
 * <p>
 * Each event document becomes an SCXML event: "timer" for an expired timer,
 * "data" for a message with a payload, "control" for one without. The text
 * of each field of the document (SourceAddress, RootAddress, NodeAddress,
 * ...) is a variable that the specification's conditions can read. The
 * custom actions act on the message the last event described.
 */
public class MessageStoreGenericFSM
{
	private OL_Socket socket;
	private MessageStore store;
	private DradaDexConfig config;
	private SCXMLExecutor executor;
	/**
	 * Variables set here outlive each event. A field that a later event lacks keeps its earlier
	 * value.
	 */
	private JexlContext context = new JexlContext();
	private OL_Message message;
	private int retransmissions = 0;

	public MessageStoreGenericFSM(OL_Socket socket, MessageStore store, DradaDexConfig config, FSM specification)
	{
		this.socket = socket;
		this.store = store;
		this.config = config;
		// Stored under "fsm" so that of() can recover this object inside custom actions.
		context.setLocal("fsm", this);
		executor = new SCXMLExecutor(new JexlEvaluator(), new SimpleDispatcher(), new SimpleErrorReporter());
		executor.setStateMachine(specification.getSCXML());
		executor.setRootContext(context);
	}

	/** @return the state machine that runs the custom action */
	static MessageStoreGenericFSM of(SCInstance instance)
	{
		return (MessageStoreGenericFSM) instance.getRootContext().get("fsm");
	}

	/**
	 * Enters the specification's initial state.
	 */
	public void startFSM()
	{
		try
		{
			executor.go();
		}
		catch (ModelException e)
		{
			throw new DradaDexWarningRuntimeException("Cannot start state machine", e);
		}
	}

	/**
	 * Synchronized so that timer and message events for one state machine never run the executor
	 * at once.
	 */
	public synchronized void handleEvent(Document event)
	{
		Element root = event.getRootElement();
		// Stays "timer" unless a Message part appears. A Message with a Payload gives "data", and
		// one without gives "control".
		String name = "timer";
		for (int i = 0; i < root.getChildElements().size(); i++)
		{
			Element part = root.getChildElements().get(i);
			Elements fields = part.getChildElements();
			for (int j = 0; j < fields.size(); j++)
				context.set(fields.get(j).getLocalName(), fields.get(j).getValue());
			if (part.getLocalName().equals("Message"))
				name = part.getFirstChildElement("Payload") != null ? "data" : "control";
			if (part.getLocalName().equals("Timer"))
				context.set("Timer", part.getValue());
		}
		// A timer event carries no message, so the last message stays current for the actions.
		if (event instanceof Event && ((Event) event).getMessage() != null)
			message = ((Event) event).getMessage();
		try
		{
			// Passes the whole document as the event's payload.
			executor.triggerEvent(new TriggerEvent(name, TriggerEvent.SIGNAL_EVENT, event));
		}
		catch (ModelException e)
		{
			throw new DradaDexWarningRuntimeException("State machine failed on event " + name, e);
		}
	}

	/**
	 * Messages of an OTHER_SERVICE are not checked; those of message and
	 * stream services must be delivered from their root down the tree (1)
	 * or unicast to their destination (3).
	 */
	public boolean isValidMessage(short serviceType, byte deliveryMode)
	{
		// Only delivery modes 1 and 3 are valid for message and stream services. For example, mode
		// 2 fails there but passes for OTHER_SERVICE.
		if (serviceType == MessageStore.OTHER_SERVICE)
			return true;
		return deliveryMode == 1 || deliveryMode == 3;
	}

	public OL_Socket getSocket()
	{
		return socket;
	}

	MessageStore getStore()
	{
		return store;
	}

	DradaDexConfig getConfig()
	{
		return config;
	}

	/** @return the message the events describe, or null */
	OL_Message getMessage()
	{
		return message;
	}

	byte[] getUniqueID()
	{
		// Needs a current message with an FSM extension; otherwise it throws.
		return ((FSM_Extension) message.getFirstExtensionByType(FSM_Extension.TYPE)).getUniqueID();
	}

	/**
	 * Sends the message on: unicast towards its destination unless this node
	 * is the destination, or down the tree to this node's children.
	 */
	void forward(OL_Message message)
	{
		I_LogicalAddress node = socket.getLogicalAddress();
		// A unicast message that has reached its destination is not sent further.
		if (message.getDeliveryMode() == 3 && node.equals(message.getDestinationAddress()))
			return;
		// Changes the message object itself before handing it on, so the next node's event reports
		// this node as the previous hop.
		message.setPreviousHopAddress(node);
		if (message.getDeliveryMode() == 3)
			store.getForwardingEngine().forwardToParent(message);
		else
			store.getForwardingEngine().forwardToChildren(message);
	}

	/**
	 * @return the number of retransmissions so far, after counting one more
	 */
	int countRetransmission()
	{
		// Pre-increment, so the first call returns 1.
		return ++retransmissions;
	}
}

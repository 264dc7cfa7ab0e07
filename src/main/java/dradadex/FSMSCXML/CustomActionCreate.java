/*
 * Runs the <create> action, which builds an acknowledgement of the state machine's current message
 * and sends it on with MessageStoreGenericFSM.forward.
 */
package dradadex.FSMSCXML;

import dradadex.FSM.FSM_Extension;
import dradadex.I_LogicalAddress;
import dradadex.OL_Message;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.scxml.ErrorReporter;
import org.apache.commons.scxml.EventDispatcher;
import org.apache.commons.scxml.SCInstance;
import org.apache.commons.scxml.model.Action;
import org.apache.commons.scxml.model.ModelException;

/**
 * The custom action &lt;create message="acknowledgement" to="..."/&gt;:
 * creates the acknowledgement of the state machine's message (a control
 * message with the same unique id and no payload) and sends it, unicast,
 * to the message's PreviousHopAddress or SourceAddress.
 */
public class CustomActionCreate extends Action
{
	private String message;
	private String to;

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public void execute(EventDispatcher dispatcher, ErrorReporter reporter, SCInstance instance,
		Log log, Collection derivedEvents) throws ModelException
	{
		// Acknowledgement is the only kind of message this action can create; any other value
		// throws.
		if (!"acknowledgement".equals(message))
			throw new ModelException("Cannot create a message \"" + message + "\"");
		MessageStoreGenericFSM fsm = MessageStoreGenericFSM.of(instance);
		OL_Message original = fsm.getMessage();
		// Before any event has carried a message there is nothing to acknowledge, so the action
		// does nothing.
		if (original == null)
			return;
		// Defaults to the source. The previous hop is used only when to="PreviousHopAddress" and
		// the message has one.
		I_LogicalAddress destination = original.getSourceAddress();
		if ("PreviousHopAddress".equals(to) && original.getPreviousHopAddress() != null)
			destination = original.getPreviousHopAddress();

		OL_Message acknowledgement = fsm.getSocket().createMessage();
		acknowledgement.setDeliveryMode((byte) 3);
		acknowledgement.setDestinationAddress(destination);
		// The original must carry an FSM extension, or extension is null and the next line fails.
		FSM_Extension extension = (FSM_Extension) original.getFirstExtensionByType(FSM_Extension.TYPE);
		// Copies the service id, type and unique id, so the acknowledgement maps to the same state
		// machine key. Its root is set to the destination.
		acknowledgement.addExtension(new FSM_Extension(extension.getFSMID(), extension.getType(),
			extension.getUniqueID(), (byte) 3, destination));
		fsm.forward(acknowledgement);
	}
}

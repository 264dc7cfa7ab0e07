/*
 * Runs the message store operations named by the <execute> action on the state machine's current
 * message. The state machine, its store and the message come from the SCXML root context through
 * MessageStoreGenericFSM.of. An unknown operation or notify event throws ModelException.
 */
package dradadex.FSMSCXML;

import dradadex.I_LogicalAddress;
import dradadex.I_ReceiveCallback;
import dradadex.OL_Message;
import dradadex.events.E2EACK_RECEIVED;
import dradadex.events.MSG_WITH_E2EACK_SENT;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.scxml.ErrorReporter;
import org.apache.commons.scxml.EventDispatcher;
import org.apache.commons.scxml.SCInstance;
import org.apache.commons.scxml.model.Action;
import org.apache.commons.scxml.model.ModelException;

/**
 * The custom action &lt;execute operation="..."/&gt;, an operation of the
 * message store on the state machine's message:
 * <ul>
 * <li>deliver: hands it to the receiver registered for its service, when
 * this node is where it is delivered (not its source; its destination, for
 * a unicast message);
 * <li>forward: sends it on through the forwarding engine;
 * <li>remove: removes this state machine from the store;
 * <li>cleartimer (timer="index"): clears a timer of this state machine;
 * <li>retransmit (limit="key"): sends it again and counts a retransmission,
 * or, once the configuration key's number of retransmissions is reached,
 * removes this state machine;
 * <li>notify (event="MSG_WITH_E2EACK_SENT" or "E2EACK_RECEIVED"): hands
 * that event, with the message's unique id, to the store's notification
 * handler.
 * </ul>
 */
public class CustomActionExecute extends Action
{
	private String operation;
	private String timer;
	private String limit;
	private String event;

	public void setOperation(String operation)
	{
		this.operation = operation;
	}

	public void setTimer(String timer)
	{
		this.timer = timer;
	}

	public void setLimit(String limit)
	{
		this.limit = limit;
	}

	public void setEvent(String event)
	{
		this.event = event;
	}

	public void execute(EventDispatcher dispatcher, ErrorReporter reporter, SCInstance instance,
		Log log, Collection derivedEvents) throws ModelException
	{
		MessageStoreGenericFSM fsm = MessageStoreGenericFSM.of(instance);
		MessageStore store = fsm.getStore();
		OL_Message message = fsm.getMessage();
		// No message has been described yet, so there is nothing to operate on.
		if (message == null)
			return;
		I_LogicalAddress node = fsm.getSocket().getLogicalAddress();

		if ("deliver".equals(operation))
		{
			// Skips delivery at the source, and, for unicast, at every node except the
			// destination.
			if (node.equals(message.getSourceAddress())
				|| (message.getDeliveryMode() == 3 && !node.equals(message.getDestinationAddress())))
				return;
			// The callback is looked up by service id. When no receiver is registered the message
			// is silently not delivered.
			I_ReceiveCallback callback = (I_ReceiveCallback) MessageStore.fsmCallbacks.get(
				Short.valueOf(message.getServiceIdentifier()));
			if (callback != null)
				callback.receiveMessage(message);
		}
		else if ("forward".equals(operation))
			fsm.forward(message);
		else if ("remove".equals(operation))
			store.remove(fsm.getUniqueID());
		else if ("cleartimer".equals(operation))
			store.clearTimer(fsm, Integer.parseInt(timer));
		else if ("retransmit".equals(operation))
		{
			// The limit is read on every retransmission, so a change to the configuration applies
			// from the next one.
			int most = fsm.getConfig().getNonNegativeIntProperty("/Public/NetworkService/EnhancedDelivery/" + limit);
			// The count is raised before the comparison. With a limit of 2, the first and second
			// calls resend and the third removes the state machine.
			if (fsm.countRetransmission() > most)
			{
				store.remove(fsm.getUniqueID());
				return;
			}
			// Counts in the store as well as in the state machine, so the store's total covers all
			// its machines.
			store.incrementRetransmissionCount();
			fsm.forward(message);
		}
		else if ("notify".equals(operation))
		{
			// Without a notification handler, notify does nothing.
			if (store.notificationHandler == null)
				return;
			if ("MSG_WITH_E2EACK_SENT".equals(event))
				store.notificationHandler.eventOccurred(new MSG_WITH_E2EACK_SENT(fsm.getUniqueID()));
			else if ("E2EACK_RECEIVED".equals(event))
				store.notificationHandler.eventOccurred(new E2EACK_RECEIVED(fsm.getUniqueID()));
			else
				throw new ModelException("Cannot notify \"" + event + "\"");
		}
		else
			throw new ModelException("Unknown operation \"" + operation + "\"");
	}
}

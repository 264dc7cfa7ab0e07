/*
 * Runs the <set> action: reads the delay, in ms, from the EnhancedDelivery configuration key named
 * by the action, and asks the store to set that timer index for this state machine.
 */
package dradadex.FSMSCXML;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.scxml.ErrorReporter;
import org.apache.commons.scxml.EventDispatcher;
import org.apache.commons.scxml.SCInstance;
import org.apache.commons.scxml.model.Action;

/**
 * The custom action &lt;set timer="index" delay="key"/&gt;: sets a timer
 * of this state machine, for the delay in ms that the configuration key
 * (under /Public/NetworkService/EnhancedDelivery/) gives.
 */
public class CustomActionSet extends Action
{
	private String timer;
	private String delay;

	public void setTimer(String timer)
	{
		this.timer = timer;
	}

	public void setDelay(String delay)
	{
		this.delay = delay;
	}

	public void execute(EventDispatcher dispatcher, ErrorReporter reporter, SCInstance instance,
		Log log, Collection derivedEvents)
	{
		MessageStoreGenericFSM fsm = MessageStoreGenericFSM.of(instance);
		// A missing, negative or non-numeric delay throws DradaDexConfigException.
		long ms = fsm.getConfig().getNonNegativeLongProperty("/Public/NetworkService/EnhancedDelivery/" + delay);
		// The timer attribute must be a decimal index, or parseInt throws.
		fsm.getStore().setTimer(fsm, Integer.parseInt(timer), ms);
	}
}

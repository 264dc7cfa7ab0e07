/*
 * Runs the message store's processing loop on its own thread. Each pass polls the control buffer
 * without waiting, then waits on the data buffer, so control messages always go first. A message
 * whose processing throws is logged and dropped. The loop ends on die() or an interrupt, and
 * either way the thread marks itself dead and notifies deathGuard.
 */
package dradadex.FSMSCXML;

import dradadex.MessageBuffer;
import dradadex.OL_Message;

/**
 * The message store's processing thread: takes messages from the control
 * buffer first, then from the data buffer, and hands each to
 * processMessage, until die(). Once ended it reports isDead() and wakes the
 * store's deathGuard.
 */
public class Message_Processor implements Runnable
{
	/** How long one read of the data buffer waits, in ms */
	private static final long READ_TIMEOUT = 20;

	private MessageStore store;
	private volatile boolean dying = false;
	private volatile boolean dead = false;

	public Message_Processor(MessageStore store)
	{
		this.store = store;
	}

	public void run()
	{
		// read without the getters: a writer waiting on a full buffer holds the store's lock
		MessageBuffer control = store.controlbuffer, data = store.buffer;
		try
		{
			// dying is volatile, so a die() from another thread is seen at the next pass; when
			// idle that is at most about READ_TIMEOUT (20 ms) later.
			while (!dying)
			{
				Object message = control.read(0);
				if (message == null)
					message = data.read(READ_TIMEOUT);
				if (message == null)
					continue;
				try
				{
					store.processMessage((OL_Message) message);
				}
				catch (RuntimeException e)
				{
					System.err.println("MessageStore: dropping message " + message + ": " + e);
				}
			}
		}
		catch (InterruptedException e)
		{
			// the thread ends
		}
		finally
		{
			// Set before the notify, so a thread woken on deathGuard that checks isDead() already
			// sees true.
			dead = true;
			synchronized (store.deathGuard)
			{
				store.deathGuard.notifyAll();
			}
		}
	}

	public void die()
	{
		dying = true;
	}

	public boolean isDead()
	{
		return dead;
	}
}

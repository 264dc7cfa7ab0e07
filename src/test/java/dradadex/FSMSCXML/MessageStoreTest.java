/*
 * Exercises MessageStore through sockets joined by an in-memory Link instead of a network. Each
 * test creates sockets with socket(), registers a Receiver as the static per-service callback,
 * then sends or injects messages. It checks deliveries and the store statistics read through
 * getStats. Stores work asynchronously, so results are polled against deadlines, and every store
 * started in a test is stopped after it.
 */
package dradadex.FSMSCXML;

import static org.junit.Assert.*;

import dradadex.DradaDexConfig;
import dradadex.DradaDexWarningRuntimeException;
import dradadex.FSM.FSM_Extension;
import dradadex.I_ForwardingEngine;
import dradadex.I_ReceiveCallback;
import dradadex.NotificationHandler;
import dradadex.OL_Message;
import dradadex.OL_Socket;
import dradadex.adapters.UnicastAdapter;
import dradadex.events.E2EACK_RECEIVED;
import dradadex.events.MSG_WITH_E2EACK_SENT;
import dradadex.protocols.DT.DT_LogicalAddress;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import overlayserver.OverlayServer;

public class MessageStoreTest
{
	/**
	 * One adapter is shared by every socket of every test.
	 */
	static final UnicastAdapter adapter = new UnicastAdapter("realm", "udp", "if0");

	/** The overlay's part: routes each message to the store of its destination, or to every other store */
	static class Link implements I_ForwardingEngine
	{
		/**
		 * Filled by socket(), and read under the Link's lock by both forwarding methods.
		 */
		Vector sockets = new Vector();
		/** the number of control messages still to drop */
		int controlToDrop = 0;
		/**
		 * While true, every message to a parent is dropped, which simulates a broken link.
		 */
		boolean cut = false;
		/**
		 * Counts broadcasts, including those that reach no other socket.
		 */
		int toChildren = 0;

		public synchronized void forwardToParent(OL_Message message)
		{
			// While cut, everything is dropped. Otherwise only payload-less control messages touch
			// the counter, because of short-circuiting. With controlToDrop at 1, the first is
			// dropped (1 > 0, counter becomes 0) and the next passes (0 > 0 is false). The counter
			// then keeps falling below zero without effect.
			if (cut || (message.getPayload() == null && controlToDrop-- > 0))
				return;
			for (int i = 0; i < sockets.size(); i++)
			{
				OL_Socket socket = (OL_Socket) sockets.get(i);
				// Delivery runs synchronously on the sender's thread. A message whose destination
				// matches no socket is silently lost.
				if (socket.getLogicalAddress().equals(message.getDestinationAddress()))
					socket.getMessageStore().receiveMessage(message);
			}
		}

		public synchronized void forwardToChildren(OL_Message message)
		{
			toChildren++;
			for (int i = 0; i < sockets.size(); i++)
			{
				OL_Socket socket = (OL_Socket) sockets.get(i);
				// Every socket except the previous hop gets the broadcast, so a message is never
				// echoed back to where it came from.
				if (!socket.getLogicalAddress().equals(message.getPreviousHopAddress()))
					socket.getMessageStore().receiveMessage(message);
			}
		}
	}

	/** Records what reaches it */
	static class Receiver implements I_ReceiveCallback
	{
		Vector received = new Vector();

		public synchronized void receiveMessage(OL_Message message)
		{
			received.add(message);
			// Wakes await so it can recheck the count at once.
			notifyAll();
		}

		/**
		 * Returns as soon as count messages have arrived or the deadline passes. The result may
		 * exceed count, which lets callers assert an exact number.
		 */
		synchronized int await(int count, long ms) throws InterruptedException
		{
			long end = System.currentTimeMillis() + ms;
			while (received.size() < count && System.currentTimeMillis() < end)
				wait(20);
			return received.size();
		}
	}

	/**
	 * JUnit creates a new instance for each test, so the cut flag, the drop counter and the
	 * broadcast count start fresh.
	 */
	final Link link = new Link();
	final Vector started = new Vector();

	/** A configuration: conf/dradadex.xml with each pair of texts replaced */
	static DradaDexConfig config(String... replacements) throws Exception
	{
		// Reads dradadex.xml from the working directory.
		String text = new String(Files.readAllBytes(Paths.get("dradadex.xml")), "UTF-8");
		// Replacements come in pairs: even indexes are targets and odd ones their replacements. An
		// odd count throws, and a target that is not found leaves the text unchanged without
		// notice.
		for (int i = 0; i < replacements.length; i += 2)
			text = text.replace(replacements[i], replacements[i + 1]);
		File file = File.createTempFile("dradadex", ".xml");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return new DradaDexConfig(file.getPath());
	}

	OL_Socket socket(DradaDexConfig config, int x)
	{
		// Both parts of the logical address are x.
		OL_Socket socket = new OL_Socket(config, adapter, new DT_LogicalAddress(x, x));
		// The forwarding engine is set before start. The socket is then listed in the link so it
		// can receive, and recorded so stopStores can stop its store.
		socket.getMessageStore().setForwardingEngine(link);
		socket.getMessageStore().start();
		link.sockets.add(socket);
		started.add(socket.getMessageStore());
		return socket;
	}

	static OL_Message message(OL_Socket from, OL_Socket to, short service, byte[] payload)
	{
		// Each call takes a fresh service extension from the sender's store, so every message gets
		// a new unique id.
		OL_Message m = from.createMessage(payload);
		m.setDestinationAddress(to.getLogicalAddress());
		m.setDeliveryMode((byte) 3);
		m.addExtension(from.getMessageStore().getMessageServiceExtension(service));
		return m;
	}

	static String stat(OL_Socket socket, String name) throws Exception
	{
		return socket.getMessageStore().getStats("/*/" + name)[0].getValue();
	}

	@After
	public void stopStores()
	{
		// Stops every store started during the test so that no store threads carry over into the
		// next one.
		for (int i = 0; i < started.size(); i++)
			((MessageStore) started.get(i)).stop();
	}

	@Test
	public void basicServiceDeliversOnceAtTheDestination() throws Exception
	{
		DradaDexConfig config = new DradaDexConfig("dradadex.xml");
		OL_Socket a = socket(config, 1), b = socket(config, 2);
		Receiver receiver = new Receiver();
		MessageStore.setFSMCallback(MessageStore.FSM_BASIC, receiver);

		a.send(message(a, b, MessageStore.FSM_BASIC, new byte[] { 4, 2 }));
		assertEquals(1, receiver.await(1, 5000));
		OL_Message got = (OL_Message) receiver.received.get(0);
		assertTrue(Arrays.equals(new byte[] { 4, 2 }, got.getPayload()));
		assertEquals(a.getLogicalAddress(), got.getSourceAddress());
		// The pause lets a duplicate delivery show up before the count is checked again.
		Thread.sleep(200);
		assertEquals(1, receiver.received.size());
		assertEquals("1", stat(b, "FSM-Data"));
		// The assertions expect the store to hold no entry once the basic service has delivered.
		assertEquals("0", stat(b, "HashtableCurrentSize"));
		assertTrue(Long.parseLong(stat(b, "FSM-Data-Bytes")) >= 2);
	}

	@Test
	public void duplicatesAreDeliveredOnce() throws Exception
	{
		DradaDexConfig config = new DradaDexConfig("dradadex.xml");
		OL_Socket a = socket(config, 1), b = socket(config, 2);
		Receiver receiver = new Receiver();
		MessageStore.setFSMCallback(MessageStore.FSM_DUPLICATE_ELIMINATION, receiver);
		OL_Message m = message(a, b, MessageStore.FSM_DUPLICATE_ELIMINATION, new byte[] { 1 });
		// Injected straight into b's store, bypassing the link. The same message object is then
		// handed in a second time.
		assertTrue(b.getMessageStore().receiveMessage(m));
		b.getMessageStore().receiveMessage(m);
		assertEquals(1, receiver.await(1, 5000));
		Thread.sleep(300);
		assertEquals(1, receiver.received.size());
		// Both copies count as data, yet only one is delivered, and one entry remains to recognize
		// later copies.
		assertEquals("2", stat(b, "FSM-Data"));
		assertEquals("1", stat(b, "HashtableCurrentSize"));
	}

	@Test
	public void serviceExtensionsAndServiceTypes() throws Exception
	{
		OL_Socket a = socket(new DradaDexConfig("dradadex.xml"), 1);
		MessageStore store = a.getMessageStore();
		FSM_Extension first = store.getMessageServiceExtension(MessageStore.FSM_BASIC);
		FSM_Extension second = store.getMessageServiceExtension(MessageStore.FSM_BASIC);
		assertEquals(MessageStore.FSM_BASIC, first.getFSMID());
		assertEquals(-128, first.getType());
		assertEquals(4, first.getUniqueID().length);
		// Bytes 2 and 3 of the id form a big-endian counter that wraps at 16 bits: after 0xFFFF
		// the next id holds 0.
		int counter = ((first.getUniqueID()[2] & 0xFF) << 8) | (first.getUniqueID()[3] & 0xFF);
		int next = ((second.getUniqueID()[2] & 0xFF) << 8) | (second.getUniqueID()[3] & 0xFF);
		assertEquals((counter + 1) & 0xFFFF, next);

		// The naming stream id selects the naming service, and any other stream id selects
		// best-effort ordering.
		assertEquals(MessageStore.FSM_NAMING, store.getStreamServiceExtension(FSM_Extension.NAMING_STREAM_ID).getFSMID());
		assertEquals(MessageStore.FSM_BEST_EFFORT_ORDERING, store.getStreamServiceExtension(new byte[] { 1, 2, 3, 4 }).getFSMID());
		// a stream's sequence numbers go up by one, whichever array names it
		byte[] stream = { 1, 2, 3, 4 };
		// Byte 11 is the lowest byte of the sequence, which StreamManager reads from bytes 8 to
		// 11. The first sequence of a new stream is 1.
		assertEquals(1, store.getStreamServiceExtension(stream).getUniqueID()[11]);
		assertEquals(2, store.getStreamServiceExtension(stream).getUniqueID()[11]);
		assertEquals(3, store.getStreamServiceExtension(new byte[] { 1, 2, 3, 4 }).getUniqueID()[11]);
		try
		{
			// A stream id must be four bytes; three are rejected with a warning exception.
			store.getStreamServiceExtension(new byte[3]);
			fail();
		}
		catch (DradaDexWarningRuntimeException expected) { }

		assertTrue(MessageStore.isValidServiceNumber(MessageStore.FSM_BASIC));
		assertFalse(MessageStore.isValidServiceNumber((short) 42));
		assertEquals(MessageStore.MESSAGE_SERVICE, store.getServiceType(MessageStore.FSM_H2H_ACK));
		assertEquals(MessageStore.STREAM_SERVICE, store.getServiceType(MessageStore.FSM_NAMING));
		assertEquals(MessageStore.OTHER_SERVICE, store.getServiceType((short) 42));
		// The basic specification is loaded again under service number 42 and marked
		// stream-oriented. After it is added, 42 reports as a stream service.
		String spec = new String(Files.readAllBytes(Paths.get("basic.xml")), "UTF-8")
			.replace("expr=\"8\"", "expr=\"42\"").replace("'message-oriented'", "'stream-oriented'");
		File file = File.createTempFile("service", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), spec.getBytes("UTF-8"));
		store.addServiceSpecificationFromFile(file.getPath());
		assertEquals(MessageStore.STREAM_SERVICE, store.getServiceType((short) 42));

		try
		{
			// A message without a service extension is rejected.
			store.receiveMessage(a.createMessage(new byte[1]));
			fail();
		}
		catch (DradaDexWarningRuntimeException expected) { }
		try
		{
			// A store that is already running refuses a second start.
			store.start();
			fail();
		}
		catch (IllegalStateException expected) { }
	}

	@Test
	public void unknownServiceIsDroppedAndQueriedForOnce() throws Exception
	{
		OL_Socket a = socket(new DradaDexConfig("dradadex.xml"), 1);
		// b gets a message buffer of 1. A message for the unknown service 45 must still not keep
		// the basic message after it from being delivered.
		OL_Socket b = socket(config("<MessageBufferSize>100", "<MessageBufferSize>1"), 2);
		Receiver receiver = new Receiver();
		MessageStore.setFSMCallback(MessageStore.FSM_BASIC, receiver);
		b.getMessageStore().receiveMessage(message(a, b, (short) 45, new byte[] { 1 }));
		b.getMessageStore().receiveMessage(message(a, b, MessageStore.FSM_BASIC, new byte[] { 2 }));
		assertEquals(1, receiver.await(1, 5000));

		// with an overlay server that lacks it, a store that lacks it too ignores the query
		OverlayServer server = new OverlayServer(0);
		try
		{
			// Points the overlay server setting at the local server instead of the one in the
			// file.
			DradaDexConfig config = config("<OverlayServer>None<HTTPServer>http://localhost:8086/",
				"<OverlayServer>StandIn<HTTPServer>" + server.getURL());
			OL_Socket c = socket(config, 3), d = socket(config, 4);
			OL_Message query = c.createMessage();
			query.setDeliveryMode((byte) 1);
			query.addExtension(new FSM_Extension((short) 46, MessageStore.QUERY_MESSAGE, new byte[4], (byte) 1, c.getLogicalAddress()));
			d.getMessageStore().receiveMessage(query);
			// The pause gives d time to handle the query. The broadcast count then shows it sent
			// nothing on.
			Thread.sleep(500);
			assertEquals(0, link.toChildren);
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void timersReachTheirStateMachine() throws Exception
	{
		OL_Socket a = socket(new DradaDexConfig("dradadex.xml"), 1), b = socket(new DradaDexConfig("dradadex.xml"), 2);
		MessageStore store = b.getMessageStore();
		OL_Message m = message(a, b, MessageStore.FSM_DUPLICATE_ELIMINATION, new byte[] { 1 });
		store.receiveMessage(m);
		// Processing is asynchronous, so the entry is awaited before it is looked up.
		awaitStat(b, "HashtableCurrentSize", "1");
		byte[] id = ((FSM_Extension) m.getFirstExtensionByType((byte) 1)).getUniqueID();
		MessageStoreGenericFSM fsm = store.get(id);
		long left = store.getTimer(fsm, 0);
		// The first timer of the new state machine has between 50 and 60 seconds left.
		assertTrue(left > 50000 && left <= 60000);

		// a cleared timer never reaches the FSM; another one ends it
		store.clearTimer(fsm, 0);
		assertEquals(-1, store.getTimer(fsm, 0));
		store.setTimer(fsm, 1, 100);
		store.clearTimer(fsm, 1);
		Thread.sleep(300);
		// The same object is still stored 300 ms later, so the cleared 100 ms timer never fired.
		assertSame(fsm, store.get(id));
		store.setTimer(fsm, 2, 50);
		// Polls for up to 5 s until the 50 ms timer has removed the entry.
		long end = System.currentTimeMillis() + 5000;
		while (store.get(id) != null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertNull(store.get(id));
	}

	@Test
	public void warmStartAndPreallocatedStateMachinesRun() throws Exception
	{
		// Turns warm start on and preallocates one basic state machine. Both messages must still
		// be delivered.
		DradaDexConfig config = config("<WarmStart>no</WarmStart>", "<WarmStart>yes</WarmStart>",
			"<Basic><PreAllocatedFSMs>0", "<Basic><PreAllocatedFSMs>1");
		OL_Socket a = socket(config, 1), b = socket(config, 2);
		Receiver receiver = new Receiver();
		MessageStore.setFSMCallback(MessageStore.FSM_BASIC, receiver);
		a.send(message(a, b, MessageStore.FSM_BASIC, new byte[] { 1 }));
		a.send(message(a, b, MessageStore.FSM_BASIC, new byte[] { 2 }));
		assertEquals(2, receiver.await(2, 5000));
	}

	@Test
	public void unknownServicesComeFromTheOverlayServer() throws Exception
	{
		OverlayServer server = new OverlayServer(0);
		try
		{
			DradaDexConfig config = config("<OverlayServer>None<HTTPServer>http://localhost:8086/",
				"<OverlayServer>StandIn<HTTPServer>" + server.getURL());
			OL_Socket a = socket(config, 1), b = socket(config, 2);
			// The server holds the basic specification renumbered to 42 under the key "42". b
			// lacks service 42 and must fetch it before it can deliver.
			server.put("42", new String(Files.readAllBytes(Paths.get("basic.xml")), "UTF-8").replace("expr=\"8\"", "expr=\"42\""));
			Receiver receiver = new Receiver();
			MessageStore.setFSMCallback((short) 42, receiver);
			b.getMessageStore().receiveMessage(message(a, b, (short) 42, new byte[] { 9 }));
			assertEquals(1, receiver.await(1, 5000));
			assertEquals(MessageStore.MESSAGE_SERVICE, b.getMessageStore().getServiceType((short) 42));

			// a store that lacks 44 queries for it; c holds it, uploads it, and the store downloads it whole
			File spec = new File("serviceID=44.xml");
			// The file is written to the working directory. It is deleted once c has loaded it, so
			// c's copy is the only source left.
			Files.write(spec.toPath(), server.get("42").replace("expr=\"42\"", "expr=\"44\"").getBytes("UTF-8"));
			OL_Socket c = socket(config, 3);
			c.getMessageStore().addServiceSpecificationFromFile(spec.getPath());
			spec.delete();
			// a lacks service 44 and receives a message for it. The loop waits until a has
			// obtained the specification.
			a.getMessageStore().receiveMessage(message(a, b, (short) 44, new byte[] { 9 }));
			long end = System.currentTimeMillis() + 5000;
			while (a.getMessageStore().getServiceType((short) 44) != MessageStore.MESSAGE_SERVICE && System.currentTimeMillis() < end)
				Thread.sleep(20);
			// The server now holds a specification for 44, which shows that c uploaded it.
			assertTrue(server.get("44").contains("datamodel"));
			assertEquals(MessageStore.MESSAGE_SERVICE, a.getMessageStore().getServiceType((short) 44));
			awaitStat(a, "FSM-Data", "1");
		}
		finally
		{
			server.stop();
			// Removes specification files left in the working directory under their service ids,
			// so later runs start without them.
			new File("serviceID=42.xml").delete();
			new File("serviceID=44.xml").delete();
		}
	}

	static void awaitStat(OL_Socket socket, String name, String value) throws Exception
	{
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for up to 5 s. The final assert then reports the last value seen.
		while (!stat(socket, name).equals(value) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(value, stat(socket, name));
	}

	@Test
	public void hopToHopAcknowledgementClearsTheTimer() throws Exception
	{
		DradaDexConfig config = new DradaDexConfig("dradadex.xml");
		OL_Socket a = socket(config, 1), b = socket(config, 2);
		Receiver receiver = new Receiver();
		MessageStore.setFSMCallback(MessageStore.FSM_H2H_ACK, receiver);
		a.send(message(a, b, MessageStore.FSM_H2H_ACK, new byte[] { 5 }));
		assertEquals(1, receiver.await(1, 5000));
		// a's entry is gone once b's acknowledgement arrives. The 800 ms pause then shows no
		// retransmission followed.
		awaitStat(a, "HashtableCurrentSize", "0");
		Thread.sleep(800);
		assertEquals("0", stat(a, "NumberOfRetransmissions"));
		// The receiving side keeps one entry after delivering.
		assertEquals("1", stat(b, "HashtableCurrentSize"));
	}

	@Test
	public void lostHopToHopAcknowledgementIsRetransmittedOnce() throws Exception
	{
		DradaDexConfig config = new DradaDexConfig("dradadex.xml");
		OL_Socket a = socket(config, 1), b = socket(config, 2);
		Receiver receiver = new Receiver();
		MessageStore.setFSMCallback(MessageStore.FSM_H2H_ACK, receiver);
		// Drops b's first acknowledgement, so a must send the data once more.
		link.controlToDrop = 1;
		a.send(message(a, b, MessageStore.FSM_H2H_ACK, new byte[] { 5 }));
		awaitStat(a, "NumberOfRetransmissions", "1");
		awaitStat(a, "HashtableCurrentSize", "0");
		// b counts both copies as data but delivers only one.
		assertEquals("2", stat(b, "FSM-Data"));
		assertEquals(1, receiver.received.size());
		Thread.sleep(700);
		// After the pause the count is still 1, so the second acknowledgement stopped the retries.
		assertEquals("1", stat(a, "NumberOfRetransmissions"));
	}

	@Test
	public void endToEndAcknowledgementIsNotified() throws Exception
	{
		DradaDexConfig config = new DradaDexConfig("dradadex.xml");
		OL_Socket a = socket(config, 1), b = socket(config, 2);
		LinkedBlockingQueue events = new LinkedBlockingQueue();
		NotificationHandler handler = new NotificationHandler() {
			public void handle_MSG_WITH_E2EACK_SENT(MSG_WITH_E2EACK_SENT event) { events.add(event); }
			public void handle_E2EACK_RECEIVED(E2EACK_RECEIVED event) { events.add(event); }
		};
		a.getMessageStore().setNotificationHandler(handler);
		Receiver receiver = new Receiver();
		MessageStore.setFSMCallback(MessageStore.FSM_E2E_ACK, receiver);
		OL_Message m = message(a, b, MessageStore.FSM_E2E_ACK, new byte[] { 6 });
		byte[] id = ((FSM_Extension) m.getFirstExtensionByType((byte) 1)).getUniqueID();

		// With the link cut, the sent event arrives while no acknowledgement can come back.
		link.cut = true;
		a.send(m);
		MSG_WITH_E2EACK_SENT sent = (MSG_WITH_E2EACK_SENT) events.poll(5, TimeUnit.SECONDS);
		assertTrue(Arrays.equals(id, sent.getMessageID()));
		// Once the link is restored, a later transmission reaches b and its acknowledgement is
		// reported with the same message id.
		link.cut = false;
		E2EACK_RECEIVED acknowledged = (E2EACK_RECEIVED) events.poll(5, TimeUnit.SECONDS);
		assertTrue(Arrays.equals(id, acknowledged.getMessageID()));
		assertEquals(1, receiver.received.size());
		awaitStat(a, "HashtableCurrentSize", "0");
		// Ends the handler's own thread.
		handler.stop();
	}

	@Test
	public void withoutAcknowledgementTheSourceGivesUp() throws Exception
	{
		DradaDexConfig config = new DradaDexConfig("dradadex.xml");
		OL_Socket a = socket(config, 1), b = socket(config, 2);
		link.cut = true;
		a.send(message(a, b, MessageStore.FSM_E2E_ACK, new byte[] { 7 }));
		// After 300 ms the source still holds its entry while it retries.
		Thread.sleep(300);
		assertEquals("1", stat(a, "HashtableCurrentSize"));
		awaitStat(a, "HashtableCurrentSize", "0");
		// The source gives up after exactly three retransmissions, and b never sees the data.
		assertEquals("3", stat(a, "NumberOfRetransmissions"));
		assertEquals("0", stat(b, "FSM-Data"));
	}
}

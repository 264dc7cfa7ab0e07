/*
 * Tests AddressRepository, which maps keys (logical addresses or CSAKeys) to address entries and
 * maps interface addresses back to their keys. One test captures the demo printed by main and
 * checks its states. Others build and merge lists through addInterfaceAddress and addAddressList,
 * and read keys from another thread while an entry is being removed. The last updates address
 * lists and checks the data-path and protocol-path choices and the errors for unknown keys.
 */
package dradadex.address.repository;

import static org.junit.Assert.*;

import dradadex.CSA.AddressList;
import dradadex.CSA.CSAKey;
import dradadex.CSA.InterfaceAddressWrapper;
import dradadex.DradaDexWarningRuntimeException;
import dradadex.I_InterfaceAddress;
import dradadex.I_LogicalAddress;
import dradadex.I_NetworkAddress;
import dradadex.adapters.UnicastAdapter;
import dradadex.protocols.DT.DT_LogicalAddress;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import nu.xom.Element;

import org.junit.Test;

public class AddressRepositoryTest {

	/**
	 * One adapter serves every test; here it only parses the three loopback interface addresses.
	 */
	static final UnicastAdapter adapter = new UnicastAdapter("realm", "udp", "if0");
	final I_LogicalAddress la1 = new DT_LogicalAddress(1, 1), la2 = new DT_LogicalAddress(2, 2);
	final I_InterfaceAddress ia1 = adapter.createInterfaceAddress("127.0.0.1:1000/realm/udp/if0");
	final I_InterfaceAddress ia2 = adapter.createInterfaceAddress("127.0.0.1:2000/realm/udp/if0");
	final I_InterfaceAddress ia3 = adapter.createInterfaceAddress("127.0.0.1:3000/realm/udp/if0");

	@Test
	public void mainRunsItsSevenSteps() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failure inside main
		// still leaves the real stream in place.
		System.setOut(new PrintStream(buffer));
		try {
			AddressRepository.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Splitting on the separator gives the text before the first separator plus one part per
		// printed state, so eight parts for seven steps.
		String[] states = buffer.toString().split("========================================");
		assertEquals(8, states.length);
		assertTrue(states[1].contains("(100,100)->[[ 127.0.0.1:1024/realm1/p1/interface1 ~ (0,0) ]<0,0>,[ 127.0.0.2:2048"));
		assertTrue(states[2].contains("127.0.0.1:1024/realm1/p1/interface1->[((100,100)),((200,200)),]"));
		assertFalse(states[3].contains("(100,100)"));
		assertFalse(states[5].contains("(200,200)"));
		assertTrue(states[6].contains("<Mapping>(200,200) -&gt; [127.0.0.1:1024"));
	}

	@Test
	public void addInterfaceAddressBuildsAndSharesLists() throws Exception {
		AddressRepository rep = new AddressRepository(adapter);
		rep.addInterfaceAddress(la1, ia1);
		rep.addInterfaceAddress(la1, ia2);
		// Adding ia2 a second time leaves the count at 2, so a duplicate address is not stored
		// twice.
		rep.addInterfaceAddress(la1, ia2);
		assertEquals(2, rep.getNumberOfIA(la1));
		assertEquals(Arrays.asList(la1), Arrays.asList(rep.getKeys(ia2)));

		// The CSAKey for la2 gets its own list first. When la2 gains the same interface address,
		// both keys resolve to one shared entry, and ia3 maps back to two keys.
		CSAKey anonymous = new CSAKey(la2);
		rep.addAddressList(anonymous, new AddressList(new InterfaceAddressEntry[] { new InterfaceAddressEntry(ia3) }));
		rep.addInterfaceAddress(la2, ia3);
		assertSame(rep.getEntry(anonymous), rep.getEntry(la2));
		assertEquals(2, rep.getKeys(ia3).length);
		assertEquals("3(2,1,0) - 2", rep.getInfo());

		Element[] stats = rep.getStats("/*");
		assertEquals(3, stats[0].getChildElements("Mapping").size());

		// Removing la1 also clears it from the reverse index, so ia1 maps to no key afterwards.
		rep.removeEntry(la1);
		assertEquals(0, rep.getKeys(ia1).length);
		assertNull(rep.getEntry(la1));
		assertEquals(2, rep.getStats("/AddressRepository/Mapping").length);
		try {
			// Passing ia1 wrapped in InterfaceAddressWrapper makes addInterfaceAddress throw a
			// warning exception.
			rep.addInterfaceAddress(la1, new InterfaceAddressWrapper(ia1));
			fail();
		} catch (DradaDexWarningRuntimeException expected) { }
	}

	@Test
	public void keysAreReadWhileAnEntryIsRemoved() throws Exception {
		final AddressRepository rep = new AddressRepository(adapter);
		// The flag is a one-element array so that the anonymous entry can read it. It is set only
		// after putEntry, so storing the entry never starts the reader thread.
		final boolean[] removing = { false };
		rep.putEntry(la1, new SimpleAddressEntry(new I_InterfaceAddress[] { ia1 }, 1L) {
			// During removal this override starts a thread calling getKeys(ia1) and sleeps 200 ms.
			// The reader therefore runs while removeEntry is still in progress.
			public I_NetworkAddress[] getNetworkAddresses() {
				if (removing[0]) {
					// another thread reads the keys while the removal is under way
					new Thread() { public void run() { rep.getKeys(ia1); } }.start();
					try { Thread.sleep(200); } catch (InterruptedException e) { }
				}
				return super.getNetworkAddresses();
			}
		});
		removing[0] = true;
		// The remover runs on its own thread and is joined with a 5 s limit. If removal and the
		// concurrent reader block each other, the isAlive check fails instead of hanging the
		// suite.
		Thread remover = new Thread() { public void run() { rep.removeEntry((Object) la1); } };
		remover.start();
		remover.join(5000);
		assertFalse(remover.isAlive());
		assertEquals(0, rep.getKeys(ia1).length);
	}

	@Test
	public void updateAddressListAndPreferences() {
		AddressRepository rep = new AddressRepository(adapter);
		// The two preference bytes are set in opposite orders, so that the data path picks ia1 and
		// the protocol path picks ia2.
		AddressList list = new AddressList(new InterfaceAddressEntry[] {
			new InterfaceAddressEntry(ia1, (byte) 5, (byte) 1),
			new InterfaceAddressEntry(ia2, (byte) 1, (byte) 5) });

		CSAKey fresh = new CSAKey(la1);
		// Updating a CSAKey that has no matching entry stores the list under that key only, and
		// la1 stays unmapped.
		rep.updateAddressList(fresh, list);
		assertNull(rep.getEntry(la1));
		assertEquals(ia1, rep.getDataPathIA(fresh));
		assertEquals(ia2, rep.getProtocolPathIA(fresh));

		rep.addInterfaceAddress(la2, ia3);
		// Once la2 has an entry, updating its CSAKey shares that entry. It replaces la2's
		// interface addresses with ia1 and ia2, and ia1 then maps back to la2.
		rep.updateAddressList(new CSAKey(la2), list);
		assertSame(rep.getEntry(la2), rep.getEntry(new CSAKey(la2)));
		assertEquals(Arrays.asList(ia1, ia2), Arrays.asList(rep.getIA(la2)));
		assertTrue(Arrays.asList(rep.getKeys(ia1)).contains(la2));

		// For an unknown logical address, getIA and getNA throw IllegalStateException, while
		// getDataPathIA only returns null.
		try {
			rep.getIA(new DT_LogicalAddress(9, 9));
			fail();
		} catch (IllegalStateException expected) { }
		try {
			rep.getNA(new DT_LogicalAddress(9, 9));
			fail();
		} catch (IllegalStateException expected) { }
		assertNull(rep.getDataPathIA(new DT_LogicalAddress(9, 9)));
	}
}

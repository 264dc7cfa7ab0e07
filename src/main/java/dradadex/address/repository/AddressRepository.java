package dradadex.address.repository;

import dradadex.CSA.AddressList;
import dradadex.CSA.CSAKey;
import dradadex.CSA.InterfaceAddressWrapper;
import dradadex.DradaDexStatsException;
import dradadex.DradaDexWarningRuntimeException;
import dradadex.I_InterfaceAddress;
import dradadex.I_LogicalAddress;
import dradadex.I_NetworkAddress;
import dradadex.I_UnderlayAddress;
import dradadex.I_UnicastAdapter;
import dradadex.address.INETv4OnePort;
import dradadex.address.InterfaceAddress;
import dradadex.address.StringInterfaceID;
import dradadex.address.SubstrateAddress;
import dradadex.protocols.DT.DT_LogicalAddress;
import dradadex.statistics.StatsProcessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nu.xom.Element;

/**
 * This class is the representation of the address associations that are stored at the repository.<br>
 * It stores the associations between two complementary sets of addresses:<br>
 * 1) One set consist of "symbolic identifiers" used by remote hosts to contact a DradaDex host.
 *    Each object of this type serves as a key into the AR database and searching a target "network address"
 *    corresponding to it.<br>
 * 2) The second set consist of "network identifiers" concretely used when packets are actually
 *    sent into the network. This <b>can</b> represent a single address (one to one mapping) or
 *    a set of network addresses (one to many mappings).<br><br>
 *
 * <b>KeyToAREntryMap</b> is the most important map and is used to keep the associations between a "key" and
 * a collection of network addresses.<br>
 *
 * <b>NAToKeyMap</b> is a map between network addresses and the set of keys known to be associated with them.
 * This way we can remap more than one key if we receive new information on the address list of a host (and specifically on
 * the dataPathPreferences and protoPathPreferences of it).<br>
 *
 * <h1> History mechanism </h1>
 * Each entry has a timestamp and the repository itself has a method to get the current (virtual) timestamp
 * from its parent adapter.
 *
 */
public class AddressRepository implements I_AddressRepository {

	private static final boolean DEBUG = false;

	public AddressRepository(I_UnicastAdapter myParent) {
		parent = myParent;
		KeyToAREntryMap = new HashMap<Object, I_AREntry>(INITIAL_MAP_SIZE);
		// pretty big, to avoid re-hashing!
		NAToKeyMap = new HashMap<I_NetworkAddress, List<Object>>(INITIAL_MAP_SIZE);
		// estimating 1 address for each key
		InitStatisticsStructure();
	}

	/**
	 * Lists emptied here are dropped, so NAToKeyMap never keeps an address with no keys.
	 */
	private boolean removeNAToKeyAssociation(I_NetworkAddress NA, Object key) {
		List<Object> keys = NAToKeyMap.get(NA);
		if (keys!=null) {
			boolean result = keys.remove(key);
			if (keys.isEmpty())
				NAToKeyMap.remove(NA);
			return result;
		}
		return false;
	}

	/**
	 * A key appears at most once per address. New lists start with capacity 1, because one key per
	 * address is the expected case.
	 */
	private void addNAToKeyAssociation(I_NetworkAddress NA, Object key) {
		List<Object> keys = NAToKeyMap.get(NA);
		if (keys!=null) {
			// keys is the list stored in the map, so it is updated in place
			if (!keys.contains(key))
				keys.add(key);
		} else {
			keys = new ArrayList<Object>(1);
			keys.add(key);
			NAToKeyMap.put(NA,keys);
		}
	}


	/**
	 * Without a parent adapter, as in main, every timestamp is 1.
	 */
	private Long getCurrentTime() {
		if (parent!=null) {
			return parent.getCurrentTime();
		} else
			return 1L;
	}

	// ======================= Public Interface methods ================================

	public synchronized void putEntry(Object key, I_AREntry newEntry) {
		if (key==null)
			throw new IllegalArgumentException("key cannot be null.");
		// The map is updated before the equality check. An equal entry therefore replaces the
		// stored object but leaves the reverse index and the stats untouched.
		I_AREntry oldValue = KeyToAREntryMap.put(key,newEntry);

		if (oldValue!=null && oldValue.equals(newEntry)) {
			return;
		}

		// Old associations are removed before the new ones are added, so an address present in
		// both the old and new entry ends up still mapped to this key; reversing the order would
		// drop it from NAToKeyMap.
		if (oldValue!=null) {
		    // We had an entry for this key: remove all reference to the old addresses
		    I_NetworkAddress[]  entries = oldValue.getNetworkAddresses();
		    synchronized (NAToKeyMap) {
			    for (int i = 0; i < entries.length; i++) {
			    	removeNAToKeyAssociation(entries[i],key);
			    }
		    }
		    statsPro.removeStatsElement(key);
		}

		// Add the other way mapping from (all) the network addresses to this entry
		I_NetworkAddress[]  entries = newEntry.getNetworkAddresses();
		for (int i = 0; i < entries.length; i++) {
			addNAToKeyAssociation(entries[i],key);
		}
		addToStats(key, newEntry);
	}

	public synchronized  final I_AREntry removeEntry(Object key) {
		if (key==null)
			throw new IllegalArgumentException("key cannot be null.");
		I_AREntry oldValue;
		synchronized (KeyToAREntryMap) {
		    oldValue = KeyToAREntryMap.remove(key);
		    if (oldValue!=null) {
		        // We had an entry for this key: remove all reference to the old addresses
		        I_NetworkAddress[]  entries = oldValue.getNetworkAddresses();
		        synchronized (NAToKeyMap) {
			        for (int i = 0; i < entries.length; i++) {
				    	removeNAToKeyAssociation(entries[i],key);
			        }
		        }
		        statsPro.removeStatsElement(key);
		    }
		}
		return oldValue;
	}

	public I_AREntry getEntry(Object key) {
		if (key==null)
			throw new IllegalArgumentException("key cannot be null.");
		return KeyToAREntryMap.get(key);
	}

	/**
	 * An unsuitable entry under a logical-address key is treated as fatal; for any other key type
	 * the result is null.
	 */
	private AddressListAddressEntry getAddressListEntry(Object la) {
		I_AREntry entry = getEntry(la);
		if (entry instanceof AddressListAddressEntry)
			return (AddressListAddressEntry)entry;
		else if (la instanceof I_LogicalAddress)
			throw new IllegalStateException("FATAL( Debug me) LA '"+la+ "' is not mapped to an AddressListAddressEntry");
		else
			return null;
	}

	public synchronized void addInterfaceAddress( I_LogicalAddress key, I_InterfaceAddress address) {
		// A null address is silently ignored.
		if (address==null)
			return;
		// 1. if the key already has an address list, add the address to it
		// 2. otherwise search by addr, or create a new entry...
		// 3. associate the key with the correct entry.
		if (address instanceof InterfaceAddressWrapper)
			throw new DradaDexWarningRuntimeException("No InterfaceAddressWrapper("+address+") should be added to the AddressRepository");
		AddressListAddressEntry entry=null;
		I_AREntry e = getEntry(key);
		if (e!=null && e instanceof AddressListAddressEntry) {
			entry = (AddressListAddressEntry)e;
			// The address is added to the list already bound to this key. Unlike the AddressList
			// update, this path does not refresh the timestamp.
			updateEntry(key,entry,address);
		} else {
			// Try to collect other keys mapped to the same address
			Set<Object> relatedKeys = new HashSet<Object>();
			// The logical address is wrapped in a CSAKey so that an entry already filed under the
			// anonymous key of this host is found and reused.
			relatedKeys.add(new CSAKey(key));
			// Multicast addresses skip the reverse lookup, so a multicast interface address is
			// never merged into another key's address list.
			if (!address.getSubstrateAddress().getAddressClass().equals(I_UnderlayAddress.AddressClass.Multicast)
					)
				{
				Object []result = getKeys(address);
				relatedKeys.addAll(Arrays.asList(result));					
				}
			Iterator i = relatedKeys.iterator();
			while(i.hasNext()) {
				Object k = i.next();
				// Only CSAKey keys are examined. An address list reached through a logical-address
				// key is not merged here.
				if (!(k instanceof CSAKey))// keys other than CSAKeys are not anonymous addresses,
						// so just skip the mapping
						continue;
				I_AREntry tempEntry = getEntry(k);
				if (tempEntry instanceof AddressListAddressEntry) {
					AddressListAddressEntry myEntry = (AddressListAddressEntry)tempEntry;
					myEntry.addInterfaceAddress(address);
					// At most one CSAKey-mapped address list is expected to hold this address.
					// With assertions off, the last one iterated becomes the entry.
					assert (entry==null) : "More than one unassigned address list with the same interface address:" + address;
					entry = myEntry;
				}
			}
			if (entry==null) {
				entry = new AddressListAddressEntry(address,getCurrentTime());
			}
			// The logical key may now share one entry object with a CSAKey; putEntry also files
			// every address of that entry under the logical key.
			putEntry(key,entry);
		}
	}

	public synchronized void addAddressList( Object key, AddressList addressList) {
		I_AREntry e = getEntry(key);
		if (e!=null && e instanceof AddressListAddressEntry) {
			updateEntry(key, (AddressListAddressEntry)e, addressList);
		} else {
			AddressListAddressEntry entry = new AddressListAddressEntry(addressList,getCurrentTime());
			putEntry(key,entry);
		}
	}

	/**
	 * @see dradadex.address.repository.I_AddressRepository#getDataPathIA(java.lang.Object)
	 */
	public I_InterfaceAddress getDataPathIA(Object key) {
		// Returns null for an unknown key or an entry type without interface addresses.
		I_AREntry entry = getEntry(key);
		if (entry instanceof AddressListAddressEntry)
			return ((AddressListAddressEntry)entry).getIAwithMaxDataPathPref();
		else if (entry instanceof SimpleAddressEntry)
			return ((SimpleAddressEntry)entry).getAReachableIA();
		else
			return null;
	}


	/**
	 * @see dradadex.address.repository.I_AddressRepository#getProtocolPathIA(java.lang.Object)
	 */
	public I_InterfaceAddress getProtocolPathIA(Object key) {
		I_AREntry entry = getEntry(key);
		if (entry instanceof AddressListAddressEntry)
			return ((AddressListAddressEntry)entry).getIAwithMaxProtoPathPref();
		else if (entry instanceof SimpleAddressEntry)
			return ((SimpleAddressEntry)entry).getAReachableIA();
		else
			return null;
	}

	/**
	 * @see dradadex.address.repository.I_AddressRepository#getIA(dradadex.I_LogicalAddress)
	 */
	public I_InterfaceAddress [] getIA(I_LogicalAddress key) {
		// Unlike getDataPathIA, an unknown key here throws instead of returning null.
		I_AREntry entry = getEntry(key);
		if (entry instanceof AddressListAddressEntry)
			return ((AddressListAddressEntry)entry).getInterfaceAddresses();
		else if (entry instanceof SimpleAddressEntry)
			return ((SimpleAddressEntry)entry).getInterfaceAddresses();
		else
			throw new IllegalStateException("FATAL(Debug me) LA '" + key + "' is not mapped to an AddressListAddressEntry");
	}

	/**
	 * A null key throws IllegalArgumentException from getEntry before the unmapped check.
	 */
	public I_NetworkAddress[] getNA(Object key) {
		I_AREntry entry = getEntry(key);
		if (entry != null)
			return entry.getNetworkAddresses();
		else 
			throw new IllegalStateException("FATAL( Debug me) Key '" + key.toString() + "' is not mapped to any entry");
	}

	/**
	 * Address list entries count their interface addresses; every other entry type counts its
	 * network addresses, and an unmapped key has none.
	 */
	public int getNumberOfIA(Object key) {
		I_AREntry entry = getEntry(key);
		if (entry == null)
			return 0;
		if (entry instanceof AddressListAddressEntry)
			return ((AddressListAddressEntry)entry).getNumberOfInterfaceAddresses();
			// For other entries fall back to the number of network addresses
		else return entry.getNetworkAddresses().length;
	}
	
	/**
	 * The cast selects removeEntry(Object); without it this call would resolve to this same
	 * overload and recurse.
	 */
	public synchronized void removeEntry(I_LogicalAddress key) {
		removeEntry((Object)key);
	}

	/*
	 * Updates the entry mapped to the CSA key; if there is none, the entry
	 * mapped to its logical address is updated and also mapped to the CSA key.
	 *
	 * if neither is found, create a new al entry with this
	 * */
	public synchronized final void updateAddressList(CSAKey key, AddressList inputAddresslist) {
		I_AREntry e = getEntry(key);
		if (e!=null && e instanceof AddressListAddressEntry) {
			updateEntry(key,(AddressListAddressEntry)e, inputAddresslist);
		} else {
			// we do not have an entry with this key... check if there's an LA available
			e = getEntry(key.getLogicalAddress());
			if (e!=null && e instanceof AddressListAddressEntry) {
				updateEntry(key.getLogicalAddress(),(AddressListAddressEntry)e, inputAddresslist);
				// Add a second key, using the current CSAKey and referencing the same entry
				putEntry(key,e);
			} else {
				// no address list entry is mapped to LAs or CSAKeys:
				// create a new "completely new" entry
				I_AREntry newEntry = new AddressListAddressEntry(inputAddresslist,getCurrentTime());
				// A null e means the logical address is unmapped, so only the CSAKey is bound.
				// Otherwise the logical address held a different entry type, which is replaced so
				// both keys share the new list.
				if (e==null) {
					putEntry(key,newEntry);
				} else {
					// add mapping both from the CSAkey and the logical address
					putEntry(key,newEntry);
					putEntry(key.getLogicalAddress(), newEntry);
				}
			}
		}
	}

	/**
	 * Stats and the reverse index change only when the entry actually gained the address. The
	 * stats element is removed and re-added to reflect the new content.
	 */
	private void updateEntry(Object key, AddressListAddressEntry entry, I_InterfaceAddress address) {
		if (address==null) return;
		boolean changed = entry.addInterfaceAddress(address);
		if(changed) {
			// Add a mapping for the new network address
			addNAToKeyAssociation(address,key);
			// update the stats!
			statsPro.removeStatsElement(key);
			addToStats(key, entry);
		}

	}

	private void updateEntry(Object key, AddressListAddressEntry entry, AddressList newAddresslist) {
		// The timestamp below is refreshed even when the list did not change.
		boolean hasChangedAnything = entry.updateInterfaceAddressList(newAddresslist);
		if(hasChangedAnything) {
			InterfaceAddressEntry[] addressEntries = newAddresslist.getAddresses();
			for (int j = 0; j < addressEntries.length; j++) {
				addNAToKeyAssociation(addressEntries[j].getAddress(),key);
			}
			// update the stats!
			statsPro.removeStatsElement(key);
			addToStats(key, entry);
		}
		entry.setTimeStamp(getCurrentTime());
	}

	/**
	 * Returns a list of keys that have previously been mapped to the
	 * passed network address.
	*/
	public Object[] getKeys(I_NetworkAddress address) {
		// The locks are taken in the order KeyToAREntryMap then NAToKeyMap, as removeEntry takes them.
		// toArray returns a fresh array, so callers cannot alter the stored key list. The result is
		// never null.
		synchronized (KeyToAREntryMap) { synchronized (NAToKeyMap) {
			List<Object> result = NAToKeyMap.get(address);
			if (result!=null)
				return result.toArray();
			return new Object[0];
		}}
	}
	/**
	 * Gets a description of the cache status.
	 * @return A String concatenating the number of mappings, the number of LA, CSAKey and other keys, and the number of distinct entries
	 */
	public String getInfo() {
		// Count the LABased and CSAKey-based mapping and store the entries
		Set<I_AREntry> entries = new HashSet<I_AREntry>();
		I_AREntry translationEntry = null;
		Iterator i = KeyToAREntryMap.values().iterator();
		while (i.hasNext()) {
			translationEntry =(I_AREntry) i.next();
			entries.add(translationEntry);
		}

		int csa_key = 0;
		int la_key = 0;
		int other_key = 0;
		i = KeyToAREntryMap.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			if (key instanceof CSAKey)
				csa_key++;
			else if (key instanceof I_LogicalAddress)
				la_key++;
			else
				other_key++;
		}
		// Example: "5(2,3,0) - 3" means 5 keys (2 logical addresses, 3 CSAKeys, 0 other) bound to
		// 3 distinct entries; distinctness follows the entries' equals.
		return   KeyToAREntryMap.keySet().size()
		       + "("+la_key+","+csa_key+","+other_key+")"
		       + " - "+entries.size();
	}

	//-----------------------------------------------------------
	//--------------------- Stats implementation ----------------
	//-----------------------------------------------------------
	protected String       statisticsName = "AddressRepository";
	protected StatsProcessor statsPro;
	protected I_UnicastAdapter parent;
	/**
	 * Sized large so that both maps seldom need to rehash.
	 */
	private static int INITIAL_MAP_SIZE = 128;

	/**
	 *   Main data structure to keep associations between "symbolic address identifiers" and the "network address id's"
	 *   The latter are used to extract data structure with unicast or multicast address(es).
	 *   Invariant property:
	 *      - For any entry e = (key,value) in this map, for any NA belonging to value, then there exists and entry e' = (NA, list<key>) in the map NAToKeyMap and key belong to list<key>.
	 */
	private Map<Object, I_AREntry> KeyToAREntryMap;
	/**
	  *  Reverse index  to keep in each entry the network address -> symbolic keys mapping.
	  *  invariant property:
	  *    - any key associated with an address I_NetworkAddress is stored in one entry of the list<Object> associated to the key I_NetworkAddress
	  */
	private Map<I_NetworkAddress, List<Object>> NAToKeyMap;

	/**
	 * Called from the constructor while the map is still empty, so the loop registers nothing at
	 * that point.
	 */
	private void InitStatisticsStructure() {
		statsPro = new StatsProcessor(this,true,true);
		Iterator i = KeyToAREntryMap.entrySet().iterator();
		Map.Entry entry;
		while (i.hasNext()) {
			entry = (Map.Entry)i.next();
			addToStats(entry.getKey(),(I_AREntry)entry.getValue());
		}
	}

	private void addToStats(Object key,I_AREntry entry) {
		statsPro.addStatsElement("Mapping",new AddressEntryStats(key,entry),1,-1);
	}

	/**
	 * @see dradadex.I_Stats#getReadSchema(java.lang.String)
	 */
	public Element[] getReadSchema(String xpath) throws DradaDexStatsException {
		return statsPro.getReadSchemaResult(xpath);
	}

	/**
	 * @see dradadex.I_Stats#getStats(java.lang.String)
	 */
	public Element[] getStats(String xpath) throws DradaDexStatsException {
		return statsPro.getStatsResult(xpath);
	}

	/**
	 * @see dradadex.I_Stats#getWriteSchema(java.lang.String)
	 */
	public Element[] getWriteSchema(String xpath) throws DradaDexStatsException {
		return statsPro.getWriteSchemaResult(xpath);
	}

	/**
	 * @see dradadex.I_Stats#setStats(java.lang.String, nu.xom.Element)
	 */
	public Element[] setStats(String xpath, Element newValue) throws DradaDexStatsException {
		return statsPro.setStatsResult(xpath, newValue);
	}

	/**
	 * @see dradadex.I_Stats#getStatsName()
	 */
	public String getStatsName() {
		return statisticsName;
	}

	/**
	 * @see dradadex.I_Stats#setStatsName(java.lang.String)
	 */
	public void setStatsName(String name) {
		statisticsName = name;
	}
	
	// ---------------------------------------------------------------------
	// - AddressRepository internal state advanced management
	// ---------------------------------------------------------------------
	public String getInternalStateForTest() {
		ByteArrayOutputStream sw = new ByteArrayOutputStream();
		printInternalStateForTest(new PrintStream(sw));
		return sw.toString();
	}
	
	/**
	 * Print the internal address translation information.
	 * WARNING it is an expensive and synchronized call.
	 */
	public void printInternalStateForTest(PrintStream out) {
		// Only the NAToKeyMap monitor is held. Code that locks just the repository instance can
		// still run meanwhile.
		synchronized(NAToKeyMap) {
			out.println("Key-> list [IA] associations:");
			Iterator i = KeyToAREntryMap.entrySet().iterator();
			Map.Entry entry;
			while (i.hasNext()) {
				entry = (Map.Entry)i.next();
				out.print(entry.getKey()+"->[");
				I_AREntry arentry = (I_AREntry) entry.getValue();
				if (arentry instanceof AddressListAddressEntry) {
					AddressListAddressEntry alentry = (AddressListAddressEntry) arentry;
					InterfaceAddressEntry []addresses = alentry.getInterfaceAddressEntries();
					for (int k = 0; k < addresses.length; k++) {
						out.print(addresses[k].toString());
						out.print("<"+addresses[k].getDataPathPref()+","+addresses[k].getProtoPathPref()+">");
						out.print(",");
					}
				} else {
					I_NetworkAddress []addresses = arentry.getNetworkAddresses();
					for (int k = 0; k < addresses.length; k++) {
						out.print(addresses[k].toString());
						out.print(",");
					}

				}
				out.println("(complete:"+arentry.isComplete()+")]");
			}
			out.println("---------------------");
			out.println("IA-> list[Key] associations:");
			i = NAToKeyMap.entrySet().iterator();
			while (i.hasNext()) {
				entry = (Map.Entry)i.next();
				out.print(entry.getKey()+"->[");
				ArrayList aentry = (ArrayList) entry.getValue();
				for (int k = 0; k < aentry.size(); k++) {
					out.print("(" + aentry.get(k) + "),");
				}
				out.println("]");
			}
			out.println("++++++++++STATS++++++++");
			try {
				Element[] result = getStats("/*");
				for (int k = 0; k < result.length; k++) out.println(result[k].toXML());
			} catch (DradaDexStatsException e) {
				e.printStackTrace();
			}
			out.println("========================================");
		}
	}

	/**
	 * Print the internal address translation data structure information.
	 * NO synchronization and low costly
	 */
	public void printInternalStateSummaryForTest(PrintStream out) {
			// No lock is taken, so the size may be stale under concurrent updates.
			out.println("*** AR summary: total Mappings:"+KeyToAREntryMap.size());
	}

	/*
	 * Debugging method to check consistency of 2 way mappings
	 */
	private void checkConsistency() {
		// Checks both directions of the map invariants; the checks run only with assertions
		// enabled.
		synchronized(KeyToAREntryMap) {
			Iterator i = KeyToAREntryMap.entrySet().iterator();
			Map.Entry entry;
			while (i.hasNext()) {
				entry = (Map.Entry)i.next();
				I_NetworkAddress []addresses = ((I_AREntry) entry.getValue()).getNetworkAddresses();
				for (int k = 0; k < addresses.length; k++) {
					assert(NAToKeyMap.get(addresses[k]).contains(entry.getKey())) : "address "+addresses[k]+" not mapped to key "+entry.getKey();
				}
			}
			// check interface address to Key mappings
			i = NAToKeyMap.entrySet().iterator();
			while (i.hasNext()) {
				entry = (Map.Entry)i.next();
				Iterator j = ((ArrayList)entry.getValue()).iterator();
				while (j.hasNext()) {
					Object key = j.next();
					assert (Arrays.asList(KeyToAREntryMap.get(key).getNetworkAddresses()).contains(entry.getKey())) : "key "+key+" not mapped to address "+entry.getKey();
				}
			}
			i = KeyToAREntryMap.entrySet().iterator();
			while (i.hasNext()) {
				entry = (Map.Entry)i.next();
				assert(entry.getValue()!=null) : "Key "+entry.getKey() + "  is mapped to NULL ";
			}
		}

	}
	// ---------------------------------------------------------------------------
	//   Main program for testing
	// ---------------------------------------------------------------------------
	public static void main(String[] args) {
		// A null parent fixes all timestamps at 1.
		AddressRepository rep = new AddressRepository(null);

		// Define Two address
		I_LogicalAddress la1 = new DT_LogicalAddress(100,100);
		I_LogicalAddress la2 = new DT_LogicalAddress(200,200);
		I_InterfaceAddress ia1 = new InterfaceAddress(new SubstrateAddress(new INETv4OnePort("127.0.0.1:1024"),"realm1","p1"),new StringInterfaceID("interface1"));
		I_InterfaceAddress ia2 = new InterfaceAddress(new SubstrateAddress(new INETv4OnePort("127.0.0.2:2048"),"realm2","p2"),new StringInterfaceID("interface2"));
		// Test sequence:
		// 1) add LA to IA mapping
		rep.addInterfaceAddress(la1,ia1);
		rep.printInternalStateForTest(System.out);
		// 2) add duplicate mapping (shall not be added)
		rep.addInterfaceAddress(la1,ia1);
		// 3) Update with new Interface address
		rep.addInterfaceAddress(la1,ia2);
		rep.printInternalStateForTest(System.out);
		// 4) Map Second LA
		rep.addInterfaceAddress(la2,ia1);
		rep.printInternalStateForTest(System.out);
		// 5) Remove LA and build a new address list
		rep.removeEntry(la1);
		rep.printInternalStateForTest(System.out);
		InterfaceAddressEntry []entries = new InterfaceAddressEntry[2];
		entries[0] = new InterfaceAddressEntry(ia1);
		entries[1] = new InterfaceAddressEntry(ia2);
		rep.addAddressList(la1, new AddressList(entries));
		rep.printInternalStateForTest(System.out);
		// 6) Remove LA2
		rep.removeEntry((Object)la2);
		rep.printInternalStateForTest(System.out);
		// 7) Re-add LA2
		rep.addInterfaceAddress(la2,ia1);
		rep.printInternalStateForTest(System.out);
	}
}

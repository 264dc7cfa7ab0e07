/*
 * Publishes one repository mapping as a read-only text statistic, such as "k -> [a1, a2]", built
 * fresh from the entry's addresses on each read.
 */
package dradadex.address.repository;

import dradadex.DradaDexStatsException;
import dradadex.statistics.SimpleStats;
import dradadex.util.XmlUtil;

import java.util.Arrays;

import nu.xom.Element;

/**
 * The repository's "Mapping" statistic: a key and the addresses of its
 * entry. It equals its key, so that the repository removes it by key.
 */
class AddressEntryStats extends SimpleStats {

	private Object key;
	private I_AREntry entry;

	AddressEntryStats(Object key, I_AREntry entry) {
		this.key = key;
		this.entry = entry;
	}

	protected String getStats() {
		return key + " -> " + Arrays.asList(entry.getNetworkAddresses());
	}

	protected String setStats(String newValue) throws DradaDexStatsException {
		// read-only statistic
		throw new DradaDexStatsException(getStatsName(), 2);
	}

	public Element[] getReadSchema(String xpath) throws DradaDexStatsException {
		return XmlUtil.createSchemaElement(getStatsName(), "xsd:String", null, null);
	}

	public boolean equals(Object o) {
		// Comparing with the key itself lets StatsProcessor.removeStatsElement(key) drop this
		// child, since that method calls equals on each child with the given object.
		return key.equals(o);
	}

	public int hashCode() {
		return key.hashCode();
	}
}

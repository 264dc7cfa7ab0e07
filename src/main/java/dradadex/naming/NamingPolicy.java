/*
 * Loads the naming settings of the network service from a DradaDexConfig and keeps them in one
 * object that is built lazily. Callers reach it only through getInstance, which constructs it on
 * the first call and afterwards returns that same object whatever configuration is passed. The
 * private constructor reads each key in a fixed sequence. It turns yes/no strings into booleans,
 * reads numeric keys mostly through the configuration's non-negative readers, and echoes each
 * value to the configuration's log when debug output is on. After construction the fields change
 * only through the paired setters, which store their argument directly with no range checks.
 */
package dradadex.naming;

import dradadex.DradaDexConfig;

import java.io.PrintWriter;

/**
 * Holds every naming setting under the /Public/NetworkService/Naming keys of DradaDexConfig, read
 * once into one shared instance. Every setter changes that one instance for all holders of it.
 */
class NamingPolicy {

    /**
     * Debug echo switch; while it is false the constructor writes nothing to the log. It is static
     * and only the constructor reads it, so it must already be true before the first getInstance
     * call to have any effect.
     */
    private static boolean debugPolicy = false;
    /**
     * Null until the first getInstance call; nothing in the class resets it, so the configuration
     * keys are read at most once per loading of this class.
     */
    private static NamingPolicy singleton = null;

    /**
     * Public constant zero for callers; no method in this class compares any field against it.
     */
    public static final long NAMING_BLOCK_INDEFINITELY = 0L;

    private int bindingTimeout;
    /**
     * Declared long but filled from an int reader in the constructor, so a configured value always
     * fits in int range. Only setBlockingAPITimeout can place a larger value here.
     */
    private long timeoutAPI;
    /**
     * Both are filled by the non-negative short reader, from the PushRadius and QueryRadius keys.
     */
    private short pushRadius, queryRadius;

    /**
     * Booleans built from the yes/no strings of the PushOnSetName, InvalidateOnUnsetName and
     * PushOnJoinOverlay keys.
     */
    private boolean pushOnSetName, invalidateOnUnsetName, pushOnJoinOverlay;
    private boolean invalidateOnLeaveOverlay, pushOnChangeOfLogicalAddress;
    private int pushPeriod;
    private short invalidateRadius;

    /**
     * Kept as the raw string from the DigitalSignatureAlgorithm key; this class neither parses nor
     * checks it.
     */
    private String digitalSignatureAlgorithm;
    /**
     * Filled from keys whose names end in Only, TrustedResponsesOnly and
     * AuthoritativeResponsesOnly, and exposed through accessors that also carry the Only suffix.
     */
    private boolean trustedResponses, authoritativeResponses;

    /**
     * Read from the MaximumResponseBindingAge key and exposed under that longer name.
     */
    private int maxResponseAge;

    /**
     * Read from the MaximumResponsesPerQuery key and exposed under that name.
     */
    private int maxResponseCount;

    /**
     * Read from the MinimumQueryRadius key and exposed as getMinimumQueryHopCount, so the key, the
     * field and the accessor all carry different names.
     */
    private short minHopCount;

    /**
     * A long field filled by the short reader. A configured 300 arrives as 300L, so values from
     * configuration stop at 32767 and only the setter can store more.
     */
    private long certificateRequestTimeout;

    /**
     * Both sizes come from the non-negative int reader, one key for the push cache and one for the
     * pull cache.
     */
    private int peerBindingCachePushMaximumSize,
                peerBindingCachePullMaximumSize;

    /**
     * Booleans from the SnoopBindings, CachePulledBindings and SnoopCertificates keys; their
     * accessors drop the get prefix and reuse the field names.
     */
    private boolean snoopBindings, cachePulledBindings, snoopCertificates;

    /**
     * Read from the singular StatName key and exposed as getStatName.
     */
    private String statsName;

    /**
     * Read from the RequireBindingMessageSerialNumberMatch and
     * RequireTrustMessageSerialNumberMatch keys, whose names include Message while the field names
     * do not.
     */
    private boolean requireBindingSerialNumberMatch, requireTrustSerialNumberMatch;

    private boolean tracingQueries;

    /**
     * Read from the QueryTracingModulus key; the field and its accessors say Modulo.
     */
    private int queryTracingModulo;

    private boolean preallocateFSM, preallocateCrypto;

    private boolean bypassPeerBindingsCacheOnQuery;

    private boolean certificateCaching, writeCertificatesToBackingStore;

    /**
     * The only setting read through the long reader; exposed through the EXPERIMENT-prefixed
     * accessors.
     */
    private long queryFrequency;

    private int socketsInNetwork;

    private boolean doNamingQueries;

    /**
     * Read from the QueryCount key and exposed as getEXPERIMENTQueryCount.
     */
    private int experimentQueryCount;

    /**
     * Copied from configuration.log once at construction, so reassigning that field later does not
     * change the writer used here.
     */
    private final PrintWriter log;

    /**
     * Shared leading part of the keys; the constructor spells each key out in full instead of
     * building it from this.
     */
    private static final String ATTRIBUTE_PREFIX = "/Public/NetworkService";

    /**
     * Synchronized on the class, so two threads making the first call at the same time cannot each
     * construct an instance. The argument matters only on that first call. If it builds from
     * configuration A, a later call with configuration B still returns the A-built object.
     */
    public static synchronized NamingPolicy getInstance(DradaDexConfig configuration)
    {
        // The assignment happens only after the constructor returns. If any reader throws, the
        // exception leaves getInstance, singleton stays null, and the next call tries again from
        // the start.
        if (singleton == null) {
            singleton = new NamingPolicy(configuration);
        }
        return singleton;
    }

    /**
     * Private, so getInstance is the only way in. Keys are read strictly in the order below, and
     * the first reader that fails stops construction with every later field unread.
     */
    private NamingPolicy(DradaDexConfig configuration)
    {
        // Assigned first so that the debug echoes after each read have a writer to print to.
        log = configuration.log;

        // Read with getIntProperty rather than the non-negative int reader used for the other int
        // keys below.
        bindingTimeout = configuration.getIntProperty("/Public/NetworkService/Naming/BindingTimeout");
        if (debugPolicy) {
            log.println("Naming configuration - BindingTimeout: " + bindingTimeout);
        }

        // The int returned here is widened to long on assignment.
        timeoutAPI = configuration.getNonNegativeIntProperty("/Public/NetworkService/Naming/BlockingAPITimeout");
        if (debugPolicy) {
            log.println("Naming configuration - timeoutAPI: " + timeoutAPI);
        }

        pushRadius = configuration.getNonNegativeShortProperty("/Public/NetworkService/Naming/PushRadius");
        if (debugPolicy) {
            log.println("Naming configuration - pushRadius: " + pushRadius);
        }

        // Same short reader as PushRadius; the assignment only spills across two lines.
        queryRadius =
            configuration.getNonNegativeShortProperty("/Public/NetworkService/Naming/QueryRadius");
        if (debugPolicy) {
            log.println("Naming configuration - queryRadius: " + queryRadius);
        }

        // Two-step pattern for every flag: fetch the string value, then convert it with
        // booleanFromYesNoString. The same pair of calls repeats for each boolean key below.
        String pushOnSetNameString = configuration.getStringProperty("/Public/NetworkService/Naming/PushOnSetName");
        pushOnSetName = configuration.booleanFromYesNoString(pushOnSetNameString);
        if (debugPolicy) {
            log.println("Naming configuration - pushOnSetName: " + pushOnSetName);
        }

        String invalidateOnUnsetNameString = configuration.getStringProperty("/Public/NetworkService/Naming/InvalidateOnUnsetName");
        invalidateOnUnsetName = configuration.booleanFromYesNoString(invalidateOnUnsetNameString);
        if (debugPolicy) {
            log.println("Naming configuration - invalidateOnUnsetName: " + invalidateOnUnsetName);
        }

        String pushOnJoinOverlayString = configuration.getStringProperty("/Public/NetworkService/Naming/PushOnJoinOverlay");
        pushOnJoinOverlay = configuration.booleanFromYesNoString(pushOnJoinOverlayString);
        if (debugPolicy) log.println("Naming configuration - pushOnJoinOverlay: " + pushOnJoinOverlay);

        String invalidateOnLeaveOverlayString = configuration.getStringProperty("/Public/NetworkService/Naming/InvalidateOnLeaveOverlay");
        invalidateOnLeaveOverlay = configuration.booleanFromYesNoString(invalidateOnLeaveOverlayString);
        if (debugPolicy) log.println("Naming configuration - invalidateOnLeaveOverlay: " + invalidateOnLeaveOverlay);

        String pushOnChangeOfLogicalAddressString =
            configuration.getStringProperty("/Public/NetworkService/Naming/PushOnChangeOfLogicalAddress");
        pushOnChangeOfLogicalAddress =
            configuration.booleanFromYesNoString(pushOnChangeOfLogicalAddressString);
        if (debugPolicy) log.println("Naming configuration - pushOnChangeOfLogicalAddress: " + pushOnChangeOfLogicalAddress);

        // Read as a non-negative int from the PushPeriod key.
        pushPeriod = configuration.getNonNegativeIntProperty("/Public/NetworkService/Naming/PushPeriod");
        if (debugPolicy) log.println("Naming configuration - pushPeriod: " + pushPeriod);

        invalidateRadius = configuration.getNonNegativeShortProperty("/Public/NetworkService/Naming/InvalidateRadius");
        if (debugPolicy) log.println("Naming configuration - invalidateRadius: " + invalidateRadius);

        // Stored as read, with no conversion and no debug transform.
        digitalSignatureAlgorithm = configuration.getStringProperty("/Public/NetworkService/Naming/DigitalSignatureAlgorithm");
        if (debugPolicy) log.println("Naming configuration - digitalSignatureAlgorithm: " + digitalSignatureAlgorithm);

        String trustedResponsesString = configuration.getStringProperty("/Public/NetworkService/Naming/TrustedResponsesOnly");
        trustedResponses = configuration.booleanFromYesNoString(trustedResponsesString);
        if (debugPolicy) log.println("Naming configuration - trustedResponses: " + trustedResponses);

        String authoritativeResponsesString = configuration.getStringProperty("/Public/NetworkService/Naming/AuthoritativeResponsesOnly");
        authoritativeResponses = configuration.booleanFromYesNoString(authoritativeResponsesString);
        if (debugPolicy) log.println("Naming configuration - authoritativeResponses: " + authoritativeResponses);

        // MaximumResponseBindingAge and MaximumResponsesPerQuery both go through the non-negative
        // int reader.
        maxResponseAge = configuration.getNonNegativeIntProperty("/Public/NetworkService/Naming/MaximumResponseBindingAge");
        if (debugPolicy) log.println("Naming configuration - maxResponseAge: " + maxResponseAge);

        maxResponseCount = configuration.getNonNegativeIntProperty("/Public/NetworkService/Naming/MaximumResponsesPerQuery");
        if (debugPolicy) log.println("Naming configuration - maxResponseCount: " + maxResponseCount);

        // The MinimumQueryRadius key, read as a non-negative short into minHopCount.
        minHopCount = configuration.getNonNegativeShortProperty("/Public/NetworkService/Naming/MinimumQueryRadius");
        if (debugPolicy) log.println("Naming configuration - minHopCount: " + minHopCount);

        // A short result widened into the long field; see the field note for the resulting range.
        certificateRequestTimeout = configuration.getNonNegativeShortProperty("/Public/NetworkService/Naming/CertificateRequestTimeout");
        if (debugPolicy) log.println("Naming configuration - certificateRequestTimeout: " + certificateRequestTimeout);

        peerBindingCachePushMaximumSize = configuration.getNonNegativeIntProperty("/Public/NetworkService/Naming/PeerBindingCachePushMaximumSize");
        if (debugPolicy) log.println("Naming configuration - peerBindingCachePushMaximumSize: " + peerBindingCachePushMaximumSize);

        peerBindingCachePullMaximumSize = configuration.getNonNegativeIntProperty("/Public/NetworkService/Naming/PeerBindingCachePullMaximumSize");
        if (debugPolicy) log.println("Naming configuration - peerBindingCachePullMaximumSize: " + peerBindingCachePullMaximumSize);

        // A plain string read from the StatName key.
        statsName = configuration.getStringProperty("/Public/NetworkService/Naming/StatName");
        if (debugPolicy) log.println("Naming configuration - statsName: " + statsName);

        String snoopBindingsString = configuration.getStringProperty("/Public/NetworkService/Naming/SnoopBindings");
        snoopBindings = configuration.booleanFromYesNoString(snoopBindingsString);
        if (debugPolicy) log.println("Naming configuration - snoopBindings: " + snoopBindings);

        String cachePulledBindingsString = configuration.getStringProperty("/Public/NetworkService/Naming/CachePulledBindings");
        cachePulledBindings = configuration.booleanFromYesNoString(cachePulledBindingsString);
        if (debugPolicy) log.println("Naming configuration - cachePulledBindings: " + cachePulledBindings);

        String snoopCertificatesString = configuration.getStringProperty("/Public/NetworkService/Naming/SnoopCertificates");
        snoopCertificates = configuration.booleanFromYesNoString(snoopCertificatesString);
        if (debugPolicy) log.println("Naming configuration - snoopCertificates: " + snoopCertificates);

        String requireBindingSerialNumberMatchString = configuration.getStringProperty("/Public/NetworkService/Naming/RequireBindingMessageSerialNumberMatch");
        requireBindingSerialNumberMatch = configuration.booleanFromYesNoString(requireBindingSerialNumberMatchString);
        if (debugPolicy) log.println("Naming configuration - requireBindingSerialNumberMatch: " + requireBindingSerialNumberMatch);

        String requireTrustSerialNumberMatchString = configuration.getStringProperty("/Public/NetworkService/Naming/RequireTrustMessageSerialNumberMatch");
        requireTrustSerialNumberMatch = configuration.booleanFromYesNoString(requireTrustSerialNumberMatchString);
        if (debugPolicy) log.println("Naming configuration - requireTrustSerialNumberMatch: " + requireTrustSerialNumberMatch);

        String tracingQueriesString = configuration.getStringProperty("/Public/NetworkService/Naming/QueryTracing");
        tracingQueries = configuration.booleanFromYesNoString(tracingQueriesString);
        if (debugPolicy) log.println("Naming configuration - tracingQueries: " + tracingQueries);

        // A non-negative int from the QueryTracingModulus key, read separately from the
        // QueryTracing flag just above it.
        queryTracingModulo = configuration.getNonNegativeIntProperty("/Public/NetworkService/Naming/QueryTracingModulus");
        if (debugPolicy) log.println("Naming configuration - queryTracingModulo: " + queryTracingModulo);

        String preallocateFSMString = configuration.getStringProperty("/Public/NetworkService/Naming/PreallocateFSM");
        preallocateFSM = configuration.booleanFromYesNoString(preallocateFSMString);
        if (debugPolicy) log.println("Naming configuration - preallocateFSM: " + preallocateFSM);

        String preallocateCryptoString = configuration.getStringProperty("/Public/NetworkService/Naming/PreallocateCrypto");
        preallocateCrypto = configuration.booleanFromYesNoString(preallocateCryptoString);
        if (debugPolicy) log.println("Naming configuration - preallocateCrypto: " + preallocateCrypto);

        String bypassPeerBindingsCacheOnQueryString = configuration.getStringProperty("/Public/NetworkService/Naming/BypassPeerBindingsCacheOnQuery");
        bypassPeerBindingsCacheOnQuery = configuration.booleanFromYesNoString(bypassPeerBindingsCacheOnQueryString);
        if (debugPolicy) log.println("Naming configuration - bypassPeerBindingsCacheOnQuery: " + bypassPeerBindingsCacheOnQuery);

        String certificateCachingString = configuration.getStringProperty("/Public/NetworkService/Naming/CertificateCaching");
        certificateCaching = configuration.booleanFromYesNoString(certificateCachingString);
        if (debugPolicy) log.println("Naming configuration - certificateCaching: " + certificateCaching);

        String writeCertificatesToBackingStoreString = configuration.getStringProperty("/Public/NetworkService/Naming/WriteCertificatesToBackingStore");
        writeCertificatesToBackingStore = configuration.booleanFromYesNoString(writeCertificatesToBackingStoreString);
        if (debugPolicy) log.println("Naming configuration - writeCertificatesToBackingStore: " + writeCertificatesToBackingStore);

        // The only key in the constructor read through getNonNegativeLongProperty.
        queryFrequency = configuration.getNonNegativeLongProperty("/Public/NetworkService/Naming/QueryFrequency");
        if (debugPolicy) log.println("Naming configuration - queryFrequency: " + queryFrequency);

        // The last numeric keys, SocketsInNetwork and QueryCount, use the non-negative int reader,
        // and the DoNamingQueries flag between them uses the usual string-then-boolean pair.
        socketsInNetwork = configuration.getNonNegativeIntProperty("/Public/NetworkService/Naming/SocketsInNetwork");
        if (debugPolicy) log.println("Naming configuration - socketsInNetwork: " + socketsInNetwork);

        String doNamingQueriesString = configuration.getStringProperty("/Public/NetworkService/Naming/DoNamingQueries");
        doNamingQueries = configuration.booleanFromYesNoString(doNamingQueriesString);
        if (debugPolicy) log.println("Naming configuration - doNamingQueries: " + doNamingQueries);

        experimentQueryCount = configuration.getNonNegativeIntProperty("/Public/NetworkService/Naming/QueryCount");
        if (debugPolicy) log.println("Naming configuration - experimentQueryCount: " + experimentQueryCount);
    }

    /**
     * Accessor pairs from here on read or overwrite the one shared instance. A setter called
     * anywhere is seen by every holder of the object.
     */
    public long getBlockingAPITimeout() { return timeoutAPI; }
    /**
     * Stores the value as given. A negative argument is accepted here even though the constructor
     * read this key through a non-negative reader.
     */
    public void setBlockingAPITimeout(long value) { timeoutAPI = value; }

    /**
     * Unlike the other numeric setters, this pair matches a key that the constructor read with
     * getIntProperty rather than a non-negative reader.
     */
    public int getBindingTimeout() { return bindingTimeout; }
    public void setBindingTimeout(int value) { bindingTimeout = value; }

    /**
     * The radius setters take a short, matching the width used when the values were read.
     */
    public short getPushRadius() { return pushRadius; }
    public void setPushRadius(short value) { pushRadius = value; }

    public short getInvalidateRadius() { return invalidateRadius; }
    public void setInvalidateRadius(short value) { invalidateRadius = value; }

    public short getQueryRadius() { return queryRadius; }
    public void setQueryRadius(short value) { queryRadius = value; }

    /**
     * Boolean accessors for the push and invalidate triggers are named do... rather than get... or
     * is....
     */
    public boolean doPushOnSetName() { return pushOnSetName; }
    public void setPushOnSetName(boolean value) { pushOnSetName = value; }

    public boolean doInvalidateOnUnsetName() { return invalidateOnUnsetName; }
    public void setInvalidateOnUnsetName(boolean value) { invalidateOnUnsetName = value; }

    public boolean doPushOnJoinOverlay() { return pushOnJoinOverlay; }
    public void setPushOnJoinOverlay(boolean value) { pushOnJoinOverlay = value; }

    public boolean doInvalidateOnLeaveOverlay() { return invalidateOnLeaveOverlay; }
    public void setInvalidateOnLeaveOverlay(boolean value) { invalidateOnLeaveOverlay = value; }

    public boolean doPushOnChangeOfLogicalAddress() { return pushOnChangeOfLogicalAddress; }
    public void setPushOnChangeOfLogicalAddress(boolean value) { pushOnChangeOfLogicalAddress = value; }

    public int getPushPeriod() { return pushPeriod; }
    public void setPushPeriod(int value) { pushPeriod = value; }

    /**
     * Returns the string exactly as read from configuration or last set; a null passed to the
     * setter is stored as is.
     */
    public String getDigitalSignatureAlgorithm() { return digitalSignatureAlgorithm; }
    public void setDigitalSignatureAlgorithm(String value) { digitalSignatureAlgorithm = value; }

    /**
     * This accessor and the next say ResponsesOnly while the fields drop the Only suffix.
     */
    public boolean getTrustedResponsesOnly() { return trustedResponses; }
    public void setTrustedResponsesOnly(boolean value) { trustedResponses = value; }

    public boolean getAuthoritativeResponsesOnly() { return authoritativeResponses; }
    public void setAuthoritativeResponsesOnly(boolean value) { authoritativeResponses = value; }

    public int getMaximumResponseBindingAge() { return maxResponseAge; }
    public void setMaximumResponseBindingAge(int value) { maxResponseAge = value; }

    public int getMaximumResponsesPerQuery() { return maxResponseCount; }
    public void setMaximumResponsesPerQuery(int value) { maxResponseCount = value; }

    /**
     * Accessor name says hop count although the value came from the MinimumQueryRadius key.
     */
    public short getMinimumQueryHopCount() { return minHopCount; }
    public void setMinimumQueryHopCount(short value) { minHopCount = value; }

    /**
     * Setter takes a full long, so it can hold values beyond the short range the constructor could
     * produce.
     */
    public long getCertificateRequestTimeout() { return certificateRequestTimeout; }
    public void setCertificateRequestTimeout(long value) { certificateRequestTimeout = value; }

    public int getPeerBindingCachePushMaximumSize() { return peerBindingCachePushMaximumSize; }
    public void setPeerBindingCachePushMaximumSize(int value) { peerBindingCachePushMaximumSize = value; }

    public int getPeerBindingCachePullMaximumSize() { return peerBindingCachePullMaximumSize; }
    public void setPeerBindingCachePullMaximumSize(int value) { peerBindingCachePullMaximumSize = value; }

    /**
     * Maps to the statsName field; the accessor name follows the singular key.
     */
    public String getStatName() { return statsName; }
    public void setStatName(String value) { statsName = value; }

    /**
     * Getter shares its name with the field it returns, as do the next two boolean accessors.
     */
    public boolean snoopBindings() { return snoopBindings; }
    public void setSnoopBindings(boolean value) { snoopBindings = value;  }

    public boolean cachePulledBindings() { return cachePulledBindings; }
    public void setCachePulledBindings(boolean value) { cachePulledBindings = value;  }

    public boolean snoopCertificates() { return snoopCertificates; }
    public void setSnoopCertificates(boolean value) { snoopCertificates = value;  }

    public boolean getRequireBindingMessageSerialNumberMatch() { return requireBindingSerialNumberMatch; }
    public void setRequireBindingMessageSerialNumberMatch(boolean value) { requireBindingSerialNumberMatch = value; }

    public boolean getRequireTrustMessageSerialNumberMatch() { return requireTrustSerialNumberMatch; }
    public void setRequireTrustMessageSerialNumberMatch(boolean value) { requireTrustSerialNumberMatch = value; }

    public boolean getTracingQueries() { return tracingQueries; }
    public void setTracingQueries(boolean value) { tracingQueries = value; }

    public int getQueryTracingModulo() { return queryTracingModulo; }
    public void setQueryTracingModulo(int value) { queryTracingModulo = value; }

    public boolean getPreallocateFSM() { return preallocateFSM; }
    public void setPreallocateFSM(boolean value) { preallocateFSM = value; }

    public boolean getPreallocateCrypto() { return preallocateCrypto; }
    public void setPreallocateCrypto(boolean value) { preallocateCrypto = value; }

    public boolean getBypassPeerBindingsCacheOnQuery() { return bypassPeerBindingsCacheOnQuery; }
    public void setBypassPeerBindingsCacheOnQuery(boolean value) { bypassPeerBindingsCacheOnQuery = value; }

    public boolean getCertificateCaching() { return certificateCaching; }
    public void setCertificateCaching(boolean value) { certificateCaching = value; }

    public boolean getWriteCertificatesToBackingStore() { return writeCertificatesToBackingStore; }
    public void setWriteCertificatesToBackingStore(boolean value) { writeCertificatesToBackingStore = value; }

    /**
     * The four EXPERIMENT-prefixed pairs below cover QueryFrequency, SocketsInNetwork,
     * DoNamingQueries and QueryCount, the last keys read by the constructor.
     */
    public long getEXPERIMENTqueryFrequency() { return queryFrequency; }
    public void setEXPERIMENTqueryFrequency(long value) { queryFrequency = value; }

    public int getEXPERIMENTsocketsInNetwork() { return socketsInNetwork; }
    public void setEXPERIMENTsocketsInNetwork(int value) { socketsInNetwork = value; }

    public boolean getEXPERIMENTdoNamingQueries() { return doNamingQueries; }
    public void setEXPERIMENTdoNamingQueries(boolean value) { doNamingQueries = value; }

    /**
     * Backed by experimentQueryCount, which comes from the QueryCount key.
     */
    public int getEXPERIMENTQueryCount() { return experimentQueryCount; }
    public void setEXPERIMENTQueryCount(int value) { experimentQueryCount = value; }
}

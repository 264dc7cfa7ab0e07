/*
 * Holds one state machine per message identifier and drives each one through a reliability service
 * described in SCXML. sendMessage and receiveMessage queue messages into a data MessageBuffer
 * (messages with a payload) or a control MessageBuffer (the rest), and start() launches a
 * Message_Processor thread that is given this store. processMessage is the per-message step. It
 * finds or downloads the service specification, takes a preallocated or new
 * MessageStoreGenericFSM, keeps it in store under the message's unique id, and feeds it an Event.
 * Specifications sit in serviceSpecifications, keyed by boxed Short ids, and come from local XML
 * files at construction, added files, overlay downloads or initialization payloads. Timers go
 * through the socket and come back to their FSM through timerExpired.
 */
package dradadex.FSMSCXML;

import dradadex.FSM.FSM_Extension;
import dradadex.HTTP_ServerUtility;
import dradadex.DradaDexConfig;
import dradadex.DradaDexFatalRuntimeException;
import dradadex.DradaDexStatsException;
import dradadex.DradaDexWarningRuntimeException;
import dradadex.I_ForwardingEngine;
import dradadex.I_LogicalAddress;
import dradadex.I_MessageStore;
import dradadex.I_ReceiveCallback;
import dradadex.I_Stats;
import dradadex.MessageBuffer;
import dradadex.NotificationHandler;
import dradadex.OL_Message;
import dradadex.OL_Socket;
import dradadex.PayloadExtension;
import dradadex.Socket_Timer_ID;
import dradadex.Timer_ID;
import dradadex.statistics.SimpleStats;
import dradadex.statistics.StatsProcessor;
import dradadex.streaming.StreamManager;
import dradadex.util.ByteArrayUtility;
import dradadex.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import nu.xom.Document;
import nu.xom.Element;

import org.apache.commons.scxml.env.SimpleErrorHandler;
import org.apache.commons.scxml.io.SCXMLParser;
import org.apache.commons.scxml.io.SCXMLSerializer;
import org.apache.commons.scxml.model.CustomAction;
import org.apache.commons.scxml.model.SCXML;
import org.xml.sax.ErrorHandler;

public class MessageStore implements I_MessageStore, I_Stats
{
	/**
	 * Nothing in this class sets this to true. When it is true, the send, receive, processing and
	 * timer paths print traces to standard output.
	 */
	protected boolean debug = false;
	
	/**
	 * Read from configuration in the constructor. When it is true, the constructor, the
	 * preallocation step and processMessage print nanosecond timings and buffer sizes.
	 */
	protected boolean profile = false;
	
	/**
	 * Read from configuration. When it is true, initializePredefinedServiceSet runs one hop-to-hop
	 * and one end-to-end FSM over a dummy event before the store is used.
	 */
	protected boolean warmstart = false;
	
	// message id => FSM instance
	protected volatile Hashtable store = new Hashtable(1000);
	
	/**
	 * Maps a boxed Short service id to its parsed FSM specification. Lookups must pass a short: an
	 * int argument would box to Integer and never match. setFsmdefinitions can swap in a different
	 * table.
	 */
	private Hashtable serviceSpecifications = new Hashtable();
	/**
	 * Maps a boxed Short FSM id to a Stack of MessageStoreGenericFSM instances built at
	 * construction. processMessage only pops from these stacks, and this private table is filled
	 * nowhere but preallocateFSMs, so after the stacks drain every new message creates its FSM on
	 * demand.
	 */
	private Hashtable preallocatedFSMs = new Hashtable();

	/**
	 * Supplies the local logical address, creates outgoing messages and owns the timers that
	 * setTimer, clearTimer and getTimer delegate to.
	 */
	protected OL_Socket socket;
	
	/**
	 * Must be set through setForwardingEngine before any service query or initialization message
	 * is built, because both send paths call it directly without a null check.
	 */
	protected I_ForwardingEngine forwardingEngine;

	/**
	 * The configuration that holds most of the configuration parameters.
	 */
	protected DradaDexConfig config;

	// message processing thread
	private Message_Processor messageProcessor;
	
	/**
	 * The data message buffer.
	 */
	// store messages with payload

	protected MessageBuffer buffer;
	
	/**
	 * The control message buffer.
	 */
	// store incoming messages without payload

	protected MessageBuffer controlbuffer;
	
	// fsm processing time
	public long msproc_time_ns = 0;

	// callback for notifications
	protected NotificationHandler notificationHandler 			= null;
	// categories of pre-defined Service IDs
	public static final short FSM_NO_SERVICE 					= 0;
	/**
	 * These numbers are the service ids written into extensions and the keys of
	 * serviceSpecifications and preallocatedFSMs. isValidServiceNumber accepts exactly this set
	 * apart from FSM_NO_SERVICE.
	 */
	public static final short FSM_H2H_ACK 						= 1;
	public static final short FSM_E2E_ACK 						= 2;
	public static final short FSM_DUPLICATE_ELIMINATION 		= 3;
	public static final short FSM_SYNCHRONIZATION 				= 4;
	public static final short FSM_INCAST 						= 5;
	public static final short FSM_BEST_EFFORT_ORDERING 			= 6;
	public static final short FSM_NAMING 						= 7;
	public static final short FSM_BASIC							= 8;

	// service categories
	public static final short STREAM_SERVICE = 0;
	/**
	 * Categories returned by getServiceType and passed to MessageStoreGenericFSM.isValidMessage
	 * together with the delivery mode.
	 */
	public static final short MESSAGE_SERVICE = 1;
	public static final short OTHER_SERVICE = 2;
	
	/**
	 * Values carried in the FSM extension's type byte. processMessage answers QUERY_MESSAGE
	 * through processServiceQueryMessage, and sendServiceInitilizationMessage stamps
	 * INITIALIZATION_MESSAGE.
	 */
	public static final byte INITIALIZATION_MESSAGE				= -1;// control
	public static final byte QUERY_MESSAGE						= -2;// control

	// sequence number counter used by the message store
	private short counter 						= (short)Math.abs((short)(new Random(System.currentTimeMillis())).nextInt());
	private static int COUNTER_MAX_VALUE 		= 0xffff; //65535
	/**
	 * Maps the four stream-id bytes, read as an Integer, to a Long holding the next sequence
	 * number for that stream. It is kept per store instance.
	 */
	private HashMap streamsequence = new HashMap();
	
	private static HashMap FSMMetaOpsTable = new HashMap();
	
	// state constants
	protected static final int STOPPED = 0;
	/**
	 * Lifecycle runs STOPPED, STARTING, STARTED, STOPPING and back to STOPPED. The field is only
	 * read and written while holding stateGuard.
	 */
	protected static final int STARTING = 1;
	protected static final int STARTED = 2;
	protected static final int STOPPING = 3;
	
	// variable to hold the current state
	private int state;
	
	// guards and flags
	private Object stateGuard = new Object();

	/**
	 * myStop waits on this monitor until the message processor reports itself dead. The field is
	 * protected so that code outside this class can notify it.
	 */
	protected Object deathGuard = new Object();
	
	// data message statistics containers
	private int dataMessagesReceived				= 0;
	/**
	 * These counters feed the FSMData, FSMDataBytes, FSMControl and RetransmissionTimes
	 * statistics. They are updated without locking by processMessage and
	 * incrementRetransmissionCount.
	 */
	private long dataBytesReceived					= 0;
	private long controlMessagesReceived			= 0;
	private int numberOfRetransmissions				= 0;
	
	// FSM Callbacks: Short serviceid => I_ReceiveCallback callback
	protected static HashMap fsmCallbacks = new HashMap();
	
	/**
	 * A reference to the stats processor object that handles the per-class
	 * request stats data and interface logic.
	 */
	private StatsProcessor statsPro;

	/**
	 * The OL_Stats name.
	 */
	private String statisticsName;
	
	/**
	 * errHandler and customActions are shared by every SCXML parse in this class. They are created
	 * in initializePredefinedServiceSet, so nothing may parse a specification before the
	 * constructor has run that method.
	 */
	private ErrorHandler errHandler;
	private List customActions;
	/**
	 * Reused by deserializeServiceSpecification and serializeServiceSpecification; each call
	 * replaces the stream held by the previous one.
	 */
	private ObjectInputStream in;
	private ObjectOutputStream out;
	
	/**
	 * The order of steps matters. Both buffers exist before anything else, the statistics are
	 * registered next, and the predefined services come last because preallocation and warm start
	 * build FSMs from socket, this and config. A missing XML file or configuration key makes the
	 * constructor throw.
	 */
	public MessageStore(OL_Socket socket, DradaDexConfig config)
	{
		this.socket = socket;
		this.config = config;
		
		state = STOPPED;
		
		// One size serves both the data buffer and the control buffer.
		int bufferSize = config.getIntProperty("/Public/NetworkService/EnhancedDelivery/MessageBufferSize");
		
		profile = config.getBooleanProperty("/Public/NetworkService/EnhancedDelivery/Profile");
		
		warmstart = config.getBooleanProperty("/Public/NetworkService/EnhancedDelivery/WarmStart");
		
		long start;
		long end;
		
		// Each start/end pair brackets one construction step; the difference is printed only when
		// profile is set.
		start = System.nanoTime();
		setBuffer(new MessageBuffer(config, bufferSize, "Message Store"));
		setControlBuffer(new MessageBuffer(config, bufferSize, "Message Store Control"));
		end = System.nanoTime();
		
		if(profile) System.out.println("PROFILE: MessageStore - create buffer: "+(end-start)+"ns.");
		
		start = System.nanoTime();
		InitStatisticsStructure();
		end = System.nanoTime();
		
		if(profile) System.out.println("PROFILE: MessageStore - init stat structure: "+(end-start)+"ns.");
		
		start = System.nanoTime();
		// May throw DradaDexWarningRuntimeException when a predefined XML file cannot be parsed,
		// which aborts construction.
		initializePredefinedServiceSet();
		end = System.nanoTime();
		
		if(profile) System.out.println("PROFILE: MessageStore - total init predefined services, preallocate, and warmup: "+(end-start)+"ns.");
	}
	
	/**
	 * processMessage and the service query and initialization senders read this field, so set it
	 * before start().
	 */
	public void setForwardingEngine(I_ForwardingEngine fEngine)
	{
		forwardingEngine = fEngine;
	}
	
	public I_ForwardingEngine getForwardingEngine()
	{
		return forwardingEngine;
	}
	
	// =============================================================================
	// CALLBACK MANAGEMENT FUNCTIONS
	// =============================================================================
	
	// setFSMCallback: set a callback handler for FSMs for the indicated upper-layer protocol
	public static synchronized void setFSMCallback(short fsmId, I_ReceiveCallback callback)
	{
		// The callback table is static and shared by all stores; the method is synchronized on the
		// class. Id 0 is rejected, ordering-stream callbacks must be StreamManager instances, and
		// any other id is accepted. Registering the same id twice replaces the earlier callback.
		switch (fsmId)
		{
			case FSM_NO_SERVICE:
				throw new DradaDexWarningRuntimeException("Invalid service specified");
			case FSM_BEST_EFFORT_ORDERING:
				if (!(callback instanceof StreamManager))
					throw new DradaDexFatalRuntimeException("Stream callback must be a StreamManager");
				break;
			default:
				break;
		}
		
		fsmCallbacks.put(new Short(fsmId), callback);
	}
	
	// =============================================================================
	// LIFECYCLE FUNCTIONS
	// =============================================================================
	
	/**********************************************************************
	 * 
	 * Name: start
	 * 
	 * Description: This method starts the message store server, which
	 * includes initializing a number of threads to perform common FSM-related
	 * tasks.
	 * 
	 ***********************************************************************/
	public void start()
	{
		// Waits while another start or stop is in progress. Starting from STARTED throws, and only
		// STOPPED lets the call proceed into STARTING.
		synchronized(stateGuard) {
			while(true) {
				if(state == STOPPED) {
					// acceptable state -- break out
					state = STARTING;
					break;
				} else if(state == STARTED) {
					// something's not right
					throw new IllegalStateException("Tried to start message store twice!");
				} else {
					// unacceptable state -- wait for proper state
					try {
						// wait() releases stateGuard so a finishing stop() can set STOPPED and
						// notify. An interrupt only loops back and rechecks, so start() cannot be
						// interrupted out of this wait.
						stateGuard.wait();
					} catch(InterruptedException ie) {
						continue;
					}
				}
			}
		}
		
		// create/start message processing thread
		messageProcessor = new Message_Processor(this);
		// The thread starts while the state is still STARTING. A concurrent stop() therefore
		// blocks until the state becomes STARTED below.
		new Thread(messageProcessor, "Message Store Message Processing Thread 1").start();
		
		synchronized(stateGuard) {
			state = STARTED;
			// Wakes one waiter, such as a stop() that was blocked on STARTING.
			stateGuard.notify();
		}
	}
	
	/**********************************************************************
	 * 
	 * Name: stop
	 * 
	 * Description: This method stops live operation of the message store.
	 * 
	 ***********************************************************************/
	public void stop()
	{
		// Mirror of start(): only STARTED moves to STOPPING, a second stop throws, and the
		// transitional states wait.
		synchronized(stateGuard) {
			while(true) {
				if(state == STARTED) {
					// acceptable state -- break out
					state = STOPPING;
					break;
				} else if(state == STOPPED) {
					// something's not right
					throw new IllegalStateException("Tried to stop message store twice!");
				} else {
					// unacceptable state -- wait for proper state
					try {
						stateGuard.wait();
					} catch(InterruptedException ie) {
						continue;
					}
				}
			}
		}
		
		// Runs outside stateGuard so that the processor shutdown wait does not hold the lifecycle
		// lock; other start or stop callers still see STOPPING and wait.
		myStop();
		
		synchronized(stateGuard) {
			state = STOPPED;
			stateGuard.notify();
		}
	}
	
	/**********************************************************************
	 * 
	 * Name: myStop
	 * 
	 * Description: This method is what really shuts down message store
	 * operation.  It is only called once all external communication has
	 * been stopped, so there are no messages coming in from the outside
	 * world.
	 * 
	 ***********************************************************************/
	protected void myStop()
	{
		// Asks the processor to end, then blocks until isDead() reports true. Interrupts are
		// ignored, so this returns only after the processor is dead.
		messageProcessor.die();
		
		synchronized(deathGuard) {
			// The condition is rechecked after every wakeup on deathGuard, so spurious or
			// unrelated notifies do not end the wait early.
			while(!messageProcessor.isDead()){
				try {
					deathGuard.wait();
				} catch(InterruptedException ie) {
					continue;
				}
			}
		}
	}
	
	// =============================================================================
	// MESSAGE SERVICE FUNCTIONS
	// =============================================================================

	/**********************************************************************
	 * 
	 * Name: getMessageServiceExtension
	 * 
	 * Description: This function returns a piggy-backed extension that contains 
	 * the reliable message service ID numbers, together with a 16-bit randomly 
	 * generated number and a 2-byte counter that increments each time a request
	 * is received for a message service number.
	 * 
	 ***********************************************************************/
	public FSM_Extension getMessageServiceExtension(short serviceNumber)
	{	
		// 16 bit random number
		short randomNum = (short) Math.abs((short)(new Random()).nextInt());
		// Builds a 7-byte payload: two big-endian service-number bytes, the type byte -128, two
		// random bytes and two counter bytes. For service 2 with counter 0x0105 the bytes are 00
		// 02 80 r r 01 05.
		byte[] idBytes = ByteArrayUtility.toByteArray(randomNum);
		
		// service id + message type + random + counter
		byte[] adfpayload = new byte[2+1+2+2];
		// Tracks the write position so each field lands right after the previous one.
		int payloadIndex = 0;
		
		// put serviceNumber here
		adfpayload[payloadIndex++] = (byte) ((serviceNumber >>> 8) & 0xFF);
		adfpayload[payloadIndex++] = (byte) ((serviceNumber >>> 0) & 0xFF);
		
		// put control message type
		adfpayload[payloadIndex++] = -128;
		
		// put the two random id bytes in
		System.arraycopy(idBytes, 0, adfpayload, payloadIndex,2);
		// Skips past the two random bytes just copied, leaving the counter at offsets 5 and 6.
		payloadIndex +=2;
		
		// put the counter in and the high-order byte and the low-order byte
		adfpayload[payloadIndex++] = (byte) ((counter >>> 8) & 0xFF);
		adfpayload[payloadIndex++] = (byte) ((counter >>> 0) & 0xFF);
		
		// autoincrement counter (reuse numbers that exceed our maximum)
		counter = (counter == COUNTER_MAX_VALUE) ? 0 : (short)(counter + 1);
		
		// The counter field is per store instance and is not synchronized, so concurrent callers
		// can get the same counter value.
		return new FSM_Extension(adfpayload);		
	}

	/**********************************************************************
	 * 
	 * Name: getStreamServiceExtension
	 * 
	 * Description: This function returns a piggy-backed extension that
	 * contains a service number and a stream ID/sequence number pair.  This
	 * function should be called by the client code whenever a stream oriented
	 * service is needed, in other words, when a message with increasing 
	 * sequence numbers should be sent.
	 * 
	 ***********************************************************************/
	public FSM_Extension getStreamServiceExtension(byte[] streamid)
	{
		// A null or non-four-byte id throws before any state changes, so the sequence table is
		// left untouched.
		if (streamid == null || streamid.length != 4)
			throw new DradaDexWarningRuntimeException("Stream ID must be 4 bytes in length: "+streamid);
		
		// get the sequence number from the HashMap, keyed by the stream id's content
		Integer streamkey = new Integer(ByteArrayUtility.toInteger(streamid, 0));
		// The stream key is the four id bytes read as one int, and a stream seen for the first
		// time starts at sequence 0. For example, the first call for a stream writes 0 and stores
		// 1, and the second call writes 1.
		long sequencenumber = 0;
		Long l = (Long)streamsequence.get(streamkey);
		if (l != null)
			sequencenumber = l.longValue();
		short fsmid;
		
		// figure out what type of service we are looking for
		// this isn't a great way to do this, but since we don't have configuration
		// for services in place yet, we'll do it the hard way and just hard-code it
		// here
		
		if (streamid[0] == FSM_Extension.NAMING_STREAM_ID[0] &&
			streamid[1] == FSM_Extension.NAMING_STREAM_ID[1] &&
			streamid[2] == FSM_Extension.NAMING_STREAM_ID[2] &&
			streamid[3] == FSM_Extension.NAMING_STREAM_ID[3])
		{
			// naming stream
			fsmid = FSM_NAMING;
			// The naming stream always sends sequence 0: the stored value is ignored here even
			// though the increment below still records 1.
			sequencenumber = 0;
		}
		else
		{
			fsmid = FSM_BEST_EFFORT_ORDERING;
			
		}
		
		// Builds a 15-byte payload: two bytes of FSM id, one type byte, four stream-id bytes and
		// an eight-byte sequence number.
		byte[] streampayload = new byte[2+1+4+8];
		int payloadIndex = 0;
		
		// put service number, message type, streamid, sequencenumber here
		streampayload[payloadIndex++] = (byte) ((fsmid >>> 8) & 0xFF);
		streampayload[payloadIndex++] = (byte) ((fsmid >>> 0) & 0xFF);
		streampayload[payloadIndex++] = -128;
		System.arraycopy(streamid, 0, streampayload, payloadIndex, streamid.length);
		payloadIndex += streamid.length;
		
		// Copies eight bytes of the sequence number, so toByteArray(long) must return at least
		// eight bytes.
		System.arraycopy(ByteArrayUtility.toByteArray(sequencenumber), 0, streampayload, payloadIndex, 8);
		
		// autoincrement sequence number (reuse numbers that exceed our maximum)
		sequencenumber = (sequencenumber == Long.MAX_VALUE) ? 0 : (sequencenumber+1);
		// Stores the next number to use, so each call on a stream yields a value one higher than
		// the call before it.
		streamsequence.put(streamkey, new Long(sequencenumber));
		
		return new FSM_Extension(streampayload);
	}

	/************************************************************************
	 * 
	 * Name: isValidServiceNumber
	 * 
	 * Description: If a specified service number is one of the pre-defined
	 * service identifiers, then return true; otherwise return false.
	 * 
	 ***********************************************************************/
	public static boolean isValidServiceNumber(short serviceNumber)
	{
		// Accepts only the built-in ids. Services registered from files or initialization messages
		// still report false here even though getServiceType knows them.
		switch (serviceNumber)
		{
			case FSM_H2H_ACK:
			case FSM_E2E_ACK:
			case FSM_DUPLICATE_ELIMINATION:
			case FSM_SYNCHRONIZATION:
			case FSM_INCAST:
			case FSM_BEST_EFFORT_ORDERING:
			case FSM_NAMING:
			case FSM_BASIC:
				return true;
			default:
				return false;
		}
	}
	
	/**********************************************************************
	 * 
	 * Name: getServiceType
	 * 
	 * Description: This method returns the service type of the specified
	 * service number.  This is DIFFERENT from the internal service 
	 * category used by the message store for determining how to handle a
	 * message of a given service type.  (For example, the Naming message
	 * service and the Naming stream-oriented service are recognized by the
	 * message store as being in the "stream service" category, but the 
	 * naming message service relies largely on mechanisms designed for
	 * message services, such as timers, which do not require the same 
	 * policy as stream services.)

	 * The service category is simply an indicator of the general class
	 * of service (i.e. in-cast, stream, message, etc.) rather than a policy
	 * such as "if either the source or destination address is a PrimaryUnicastAddress,
	 * then use timers and acknowledgments to produce an ordered sequence." 
	 * 
	 ***********************************************************************/
	public short getServiceType(short serviceNumber)
	{		
		// Built-in ids map to a fixed category. Any other id is classified from its
		// specification's service-type text, and an unknown id becomes OTHER_SERVICE.
		switch (serviceNumber)
		{
			// message-oriented reliability services
			case FSM_H2H_ACK:
			case FSM_E2E_ACK:
			case FSM_DUPLICATE_ELIMINATION:
			case FSM_SYNCHRONIZATION:
			case FSM_INCAST:
			case FSM_BASIC:
				return MESSAGE_SERVICE;
			
			case FSM_BEST_EFFORT_ORDERING:
			case FSM_NAMING:
				return STREAM_SERVICE;

			default:
				// serviceNumber is boxed to Short here, matching the keys put into the table.
				if( serviceSpecifications.containsKey(serviceNumber) )
				{
					FSM stateMachine = (FSM) serviceSpecifications.get(serviceNumber);
					
					String stype = stateMachine.getServiceType();
					// The match is case-insensitive and message-oriented is tested first. For
					// example, "Message-Oriented" gives MESSAGE_SERVICE, and a string containing
					// both phrases also gives MESSAGE_SERVICE.
					if( stype.toLowerCase().contains("message-oriented") )
					{
						return MESSAGE_SERVICE;
					}
					else if( stype.toLowerCase().contains("stream-oriented") )
					{
						return STREAM_SERVICE;
					}
					else
					{
						return OTHER_SERVICE;
					}
				}
				// TODO: For supporting other services (including user defined services),
				// if this method returns OTHER_SERVICE, then have the message store
				// simply queue the messages without checking them in any way.
				// If at some point a timer is set for this message store, then
				// the stop() and part of the timerExpired() methods of this class may need to 
				// be overridden by a its subclass...
				
				else
				{
					return OTHER_SERVICE;
				}
		}
	}
	
	/**********************************************************************
	 * 
	 * Name: createFSM
	 * 
	 * Description: This method creates a finite state machine instance for
	 * the specified service specification.
	 * 
	 ***********************************************************************/
	private MessageStoreGenericFSM createFSM(short finiteStateMachineId, FSM statemachine)
		throws MalformedURLException
	{
		// The new FSM is built only from the socket, this store, the configuration and the given
		// specification.
		return new MessageStoreGenericFSM(socket, this, config, statemachine);
	}

	/**********************************************************************
	 * 
	 * Name: setNotificationHandler
	 * 
	 * Description: This method replaces the current notification handler
	 * with a new one supplied by the user.
	 * 
	 ***********************************************************************/
	public void setNotificationHandler(NotificationHandler notificationHandler)
	{
		// Replaces any previous handler; null is accepted.
		this.notificationHandler = notificationHandler;
	}

	/**********************************************************************
	 * 
	 * Name: incrementRetransmissionCount
	 * 
	 * Description: This method increments the count of messages retransmitted
	 * by our reliable delivery engine.
	 * 
	 ***********************************************************************/
	protected void incrementRetransmissionCount()
	{
		// Not synchronized; the result is reported through the RetransmissionTimes statistic.
		numberOfRetransmissions++;
	}

	// =============================================================================
	// DradaDex core message passing functions
	// =============================================================================
	
	/**********************************************************************
	 * 
	 * Name: sendMessage
	 * 
	 * Description:		This method is invoked by the socket layer when it
	 * 					needs to send a message to the message store.
	 * 
	 ***********************************************************************/

	public synchronized void sendMessage(OL_Message appmsg)
	{
		// sendMessage, receiveMessage, getBuffer and getControlBuffer all synchronize on this
		// store, so a blocking write here holds that monitor until buffer space frees up.
		if(debug) System.out.println("MessageStore:sendMessage: block writing message into buffer.");
	
		// do a blocking write, not put it into some unlimited queue
	
		try
		{
			// If the thread is interrupted while blocked, the exception is swallowed and the
			// message is not queued, with no error reported.
			buffer.blockingWrite(appmsg);
		}
		catch (InterruptedException iex) {}

	}

	/**
	 * receiveMessage: queue an incoming FSM message for processing.
	 * 
	 * @param fsmMessage The message to be queued.
	 * @return whether the message store will forward the message
	 */
	public synchronized boolean receiveMessage(OL_Message fsmMessage)
	{
		// get the FSM extension of this message
		FSM_Extension fsmExtension = (FSM_Extension)fsmMessage.getFirstExtensionByType(FSM_Extension.TYPE);
		
		// Every queued message must carry an FSM extension, because processMessage relies on it
		// for the type, FSM id and unique id.
		if (fsmExtension == null)
			throw new DradaDexWarningRuntimeException("Message sent to the message store without FSM extension: "+fsmMessage);
		
		if(debug) System.out.println("MessageStore:receiveMessage: block writing message into buffer.");
		
		// messages with a payload extension go to the data buffer, the rest to the control buffer
		if (fsmMessage.getFirstExtensionByType(PayloadExtension.TYPE) != null)
		{
			// do a blocking write, not put it into some unlimited queue
			
			try
			{
				// As in sendMessage, an interrupt during the blocking write leaves the message
				// unqueued without notice.
				getBuffer().blockingWrite(fsmMessage);
			}
			catch (InterruptedException iex) {}
		}
		else
		{	
			try
			{
				getControlBuffer().blockingWrite(fsmMessage);
			}catch (InterruptedException iex) {}
			
		}
		
		if(debug) System.out.println("MessageStore:receiveMessage: serviceNumber is "
				                   + fsmMessage.getServiceIdentifier());
		
		// If the service number has an associated forwarding rule, try forwarding this message
		short serviceNumber = fsmMessage.getServiceIdentifier();
		
		// The answer reflects only the specifications known at the time of queuing. A service
		// whose specification is downloaded later reports false here.
		if( serviceSpecifications.containsKey(serviceNumber) )
		{
			FSM stateMachine = (FSM) serviceSpecifications.get(serviceNumber);

			return stateMachine.messageStoreWillForwardMessage();
		}
		else
		{
			return false;
		}
	}

	// =============================================================================
	// MessageStore Services
	// =============================================================================
	/**********************************************************************
	 * 
	 * Name: initializePredefinedServiceSet
	 * 
	 * Description: This method loads a predefined set of services required by the message store.
	 * 
	 ***********************************************************************/
	private void initializePredefinedServiceSet() {

		// These must exist before any specification is parsed; addServiceSpecificationFromFile and
		// the download path in processMessage reuse them.
		errHandler = new SimpleErrorHandler();
		customActions = new ArrayList();
		CustomAction create = new CustomAction("http://my.custom-actions.domain/dradadex", "create", CustomActionCreate.class);
		CustomAction set = new CustomAction("http://my.custom-actions.domain/dradadex", "set", CustomActionSet.class);
		CustomAction execute = new CustomAction("http://my.custom-actions.domain/dradadex", "execute", CustomActionExecute.class);
		customActions.add(create);
		customActions.add(set);
		customActions.add(execute);
		  
		// load pre-defined services from xml files
		File basic = new File("basic.xml");
		// Relative paths, so the four files are looked up in the process's working directory.
		File h2hack = new File("hoptohopacknowledgement.xml");
		File duplicateelimination = new File("duplicateelimination.xml");
		File e2eack = new File("endtoendacknowledgement.xml");

		try {
			
			long start;
			long end;
			
			start = System.nanoTime();
			// Each parse is timed separately; a failure jumps to the catch below and aborts
			// construction.
			FSM basicFSM = new FSM(SCXMLParser.parse(basic.toURL(), errHandler, customActions), "basic.xml");
			end = System.nanoTime();
			
		    if(profile) System.out.println("PROFILE: MessageStore - create basic FSM specification: "+(end-start)+"ns.");
			
			start = System.nanoTime();
			FSM duplicateeliminationFSM = new FSM(SCXMLParser.parse(duplicateelimination.toURL(), errHandler, customActions), "duplicateelimination.xml");
			end = System.nanoTime();
			
		    if(profile) System.out.println("PROFILE: MessageStore - create duplicate elimination FSM specification: "+(end-start)+"ns.");
			
			start = System.nanoTime();
			FSM h2hackFSM = new FSM(SCXMLParser.parse(h2hack.toURL(), errHandler, customActions), "hoptohopacknowledgement.xml");
			end = System.nanoTime();
			
		    if(profile) System.out.println("PROFILE: MessageStore - create h2hack FSM specification: "+(end-start)+"ns.");
			
			start = System.nanoTime();
			FSM e2eackFSM = new FSM(SCXMLParser.parse(e2eack.toURL(), errHandler, customActions), "endtoendacknowledgement.xml");
			end = System.nanoTime();
			
		    if(profile) System.out.println("PROFILE: MessageStore - create e2eack FSM specification: "+(end-start)+"ns.");
			
			// Keys are boxed Short constants, matching the short lookups used in processMessage
			// and getServiceType.
			serviceSpecifications.put(FSM_BASIC, basicFSM);
			serviceSpecifications.put(FSM_DUPLICATE_ELIMINATION, duplicateeliminationFSM);
			serviceSpecifications.put(FSM_H2H_ACK, h2hackFSM);
			serviceSpecifications.put(FSM_E2E_ACK, e2eackFSM);

			// load fsm template properties from config
			int E2EACK_PredefinedNum 				= config.getIntProperty("/Public/NetworkService/EnhancedDelivery/GlobalACK/PreAllocatedFSMs");
			// Each count is read from configuration; zero or a negative value skips preallocation
			// for that service.
			int H2HACK_PredefinedNum 				= config.getIntProperty("/Public/NetworkService/EnhancedDelivery/LocalACK/PreAllocatedFSMs");
			int DuplicateElimination_PredefinedNum	= config.getIntProperty("/Public/NetworkService/EnhancedDelivery/DuplicateElimination/PreAllocatedFSMs");
			int Basic_PredefinedNum					= config.getIntProperty("/Public/NetworkService/EnhancedDelivery/Basic/PreAllocatedFSMs");
			
			// pre-allocate fsms
			if (Basic_PredefinedNum > 0) preallocateFSMs(FSM_BASIC, Basic_PredefinedNum);
			// Preallocation runs after the specifications are registered, because preallocateFSMs
			// reads them from serviceSpecifications.
			if (DuplicateElimination_PredefinedNum > 0) preallocateFSMs(FSM_DUPLICATE_ELIMINATION, DuplicateElimination_PredefinedNum);
			if (H2HACK_PredefinedNum > 0) preallocateFSMs(FSM_H2H_ACK, H2HACK_PredefinedNum);
			if (E2EACK_PredefinedNum > 0) preallocateFSMs(FSM_E2E_ACK, E2EACK_PredefinedNum);

			// create a dummy fsm for the services and force it to start. This is mainly 
			// used to enforce the creation of default fsm contexts.
			
			start = System.nanoTime();
			
			// The warm-up FSMs are not stored or pooled. They only run startFSM and one dummy
			// event so that the default contexts are created before real traffic arrives.
			if (warmstart){
			
				System.out.println("MessageStore starting with warmup...");
			
				// Fixed at one pass per service.
				int num = 1;

				for(int i=0; i<num; i++){
				
					MessageStoreGenericFSM h2hackfsm = createFSM(FSM_H2H_ACK,(FSM) serviceSpecifications.get(FSM_H2H_ACK));
					MessageStoreGenericFSM e2eackfsm = createFSM(FSM_E2E_ACK,(FSM) serviceSpecifications.get(FSM_E2E_ACK));
					h2hackfsm.startFSM();
					// The dummy event uses the local address as source, previous hop and root.
					h2hackfsm.handleEvent(dummyMessageXML(FSM_H2H_ACK));
					e2eackfsm.startFSM();
					e2eackfsm.handleEvent(dummyMessageXML(FSM_E2E_ACK));
				}
				
			}
			
			end = System.nanoTime();
			
		    if(profile) System.out.println("PROFILE: MessageStore - warmstart: "+(end-start)+"ns.");
						
		} catch (Exception e) {
			// Any parse, configuration or warm-up failure is printed and rethrown as a warning
			// exception, which propagates out of the constructor.
			e.printStackTrace();
			throw new DradaDexWarningRuntimeException("DradaDex messageStore: failed to initialize pre-defined services.");
		}
	}
	
	// Generate a dummy message in XML format
	// for warming up the message store
	private Document dummyMessageXML(short serviceid)
	{
		// Builds an Event root holding one Message element whose children mirror the fields of a
		// real message, so the warm-up handleEvent calls follow the same document shape.
		Document document = new Document(new Element("Event"));
		
		String msg = "dummy";
		
		Element message = new Element("Message");
		Element messageidentifier = new Element("MessageIdentifier");
		// A fixed identifier string, so every dummy event shares one message id.
		messageidentifier.appendChild("00000000");
		Element serviceidentifier = new Element("ServiceIdentifier");
		serviceidentifier.appendChild(Short.toString(serviceid));
		Element deliverymode = new Element("DeliveryMode");
		deliverymode.appendChild("1");
		Element hoplimit = new Element("HopLimit");
		hoplimit.appendChild("1");
		Element sourceaddress = new Element("SourceAddress");
		sourceaddress.appendChild(socket.getLogicalAddress().toString());
		Element previoushopaddress = new Element("PreviousHopAddress");
		previoushopaddress.appendChild(socket.getLogicalAddress().toString());
		Element payload = new Element("Payload");
		// The payload is the hex text of the bytes of "dummy", encoded with BinaryEncoder as in
		// the profile output of processMessage.
		payload.appendChild(BinaryEncoder.byteArrayToHexString(msg.getBytes()));
		Element rootaddress = new Element("RootAddress");
		rootaddress.appendChild(socket.getLogicalAddress().toString());
		Element messagetype = new Element("MessageType");
		// The same -128 type byte that the extension builders above write.
		messagetype.appendChild("-128"); // hard code the message type to be a control msg
		

							
		// Children are appended in this fixed order: identifier, service, type, mode, hop limit,
		// addresses, then payload.
		message.appendChild(messageidentifier);
			
		message.appendChild(serviceidentifier);
			
		message.appendChild(messagetype);
			
		message.appendChild(deliverymode);

		message.appendChild(hoplimit);

		message.appendChild(sourceaddress);
			
	    message.appendChild(previoushopaddress);
	        
	    message.appendChild(rootaddress);
	        			        	   
	    message.appendChild(payload);
	    	    
	    document.getRootElement().appendChild(message);
		
		return document;
	}
	
	// Pre-allocate FSMs
	private void preallocateFSMs(short fsmid, int num){
	
		// pre-allocate fsms
		
		long start;
		long end;
		
		start = System.nanoTime();
		
		// One stack per FSM id; the put below replaces any stack stored earlier for the same id.
		Stack fsms = new Stack();
		
		try{
				
			// Printed unconditionally, regardless of debug or profile.
			System.out.println("MessageStore: preallocateFSMs: preallocating "+num +" FSMs for fsm id: "+fsmid+".");
			
			// The specification must already be in serviceSpecifications; if the entry is missing,
			// the constructor receives null.
			for(int i = 0; i< num; i++){
				
				MessageStoreGenericFSM fsm = createFSM(fsmid,(FSM) serviceSpecifications.get(fsmid));
				fsms.push(fsm);
			}	
			preallocatedFSMs.put(fsmid, fsms);
			
		} catch (MalformedURLException e) {
			// Only the declared URL exception is converted here; other failures propagate to
			// initializePredefinedServiceSet's catch.
			throw new DradaDexWarningRuntimeException("DradaDex messageStore: failed to preallocated fsms for services :" + fsmid);
		}
		
		end = System.nanoTime();
		
	    if(profile) System.out.println("PROFILE: MessageStore - preallocate fsms: "+(end-start)+"ns.");
	}
	
	/**
	 * The specification is keyed by the service id it declares itself, so it silently replaces any
	 * existing entry with that id, built-ins included. The constructor must have run first so that
	 * errHandler and customActions exist.
	 */
	public void addServiceSpecificationFromFile(String path) {

		File service = new File(path);
		try {

			FSM userservice = new FSM(SCXMLParser.parse(service.toURL(), errHandler, customActions), path);
			serviceSpecifications.put(userservice.getServiceID(),userservice);
					
		} catch (Exception e) {
			// Every failure, including a missing file, surfaces as a warning exception.
			throw new DradaDexWarningRuntimeException("DradaDex messageStore: failed to initialize user-defined services." + e.getStackTrace());
		}
	}

	/************************************************************************
	 * 
	 * Name: processServiceInitializationMessage
	 * 
	 * Description: If this Message Store instance receives a message whose
	 * control message type field is "Initialization", then its payload and
	 * service ID field will be expected to contain a Java representation
	 * of a service, including its FSM specification.
	 * 
	 ***********************************************************************/
	private boolean processServiceInitializationMessage(OL_Message msg, short serviceID)
	{
		// The payload must hold a serialized SCXML object that passes the class filter in
		// deserializeServiceSpecification.
		if( debug ) System.out.println("Received service specification for <" + serviceID + ">.");
		
		// The payload holds a serialized SCXML specification from which
		// an FSM instance is created.
		
		byte[] payload = msg.getPayload();
		// A message without a payload returns false and leaves the table unchanged.
		if( payload == null ) return false;
		FSM stateMachine;
		
		try {
			 // Any failure returns false rather than throwing, so a bad payload never replaces an
			 // existing specification.
			 stateMachine = new FSM(deserializeServiceSpecification(serviceID,payload));
		} catch (Exception e) {
			return false;
		}
		
		// Replaces any existing entry for this id, built-ins included.
		serviceSpecifications.put(serviceID, stateMachine);
		
		return true;	
	}

	/************************************************************************
	 * 
	 * Name: processServiceQueryMessage
	 * 
	 * Description: If this Message Store instance receives a message whose
	 * control message type field is "Query" and it has the requested
	 * service's FSM, then the specification is uploaded to the overlay
	 * server unless the server already has it.  Otherwise the request is
	 * ignored.
	 * 
	 ***********************************************************************/
	private void processServiceQueryMessage(short serviceID, byte[] msgID, OL_Message appmsg)
	{
		// The reply is an upload to the overlay server, not a message back to the sender. msgID
		// and appmsg are not used here.
		if( debug ) System.out.println("Received request for service specification for <" + serviceID + ">.");
		
		// Check to see if we have the requested service; if so, return it.
		// Otherwise, ignore the request, since the session directories
		// will pass along the service request from a higher level.
		
		if( serviceSpecifications.containsKey(serviceID) )
		{
			// upload executable specification object to the overlay server
			
			if(serviceSpecifications.get(serviceID) != null){
			
				try
				{		
					// The overlay lookup runs only when the server name is set and is not "None",
					// compared without regard to case.
					String overlayServer = config.getStringProperty("/Public/OverlayServer"); 
						   
					// shouldn't even TRY to get the server URL if the
					// textual name of the server is empty string
				   
					boolean existOverlayServer = (overlayServer != null && !overlayServer.equals("") && !overlayServer.equalsIgnoreCase("None"));
				   		
					if(existOverlayServer){
										       
						URL serverURL = config.getURLProperty("/Public/OverlayServer/HTTPServer");
				
						// Uploads only when the server does not already hold this service id, so
						// repeated queries cause no repeated uploads.
						if (!config.doesOverlayExist(serverURL, String.valueOf(serviceID)))
						{
							// The specification is sent as SCXML text from SCXMLSerializer, keyed
							// by the decimal service id.
							config.UploadExecutableSpecification( String.valueOf(serviceID), SCXMLSerializer.serialize(((FSM)serviceSpecifications.get(serviceID)).getSCXML()), serverURL);
						}
			     	}
				}
				catch(Exception e){ System.err.println("Exception when uploading executable specification object to overlay server."); }
			} 
		}
	}
	
	/************************************************************************
	 * 
	 * Name: deserializeServiceSpecification
	 * 
	 * Description: This method converts a byte array to an object.
	 * 
	 ***********************************************************************/
	private SCXML deserializeServiceSpecification(short serviceID, byte[] specification)
	{
		// A null specification returns null. The FSM constructor in
		// processServiceInitializationMessage then fails, and that method returns false.
		if( specification != null )
		{
			try
			{
				ByteArrayInputStream bytearray = new ByteArrayInputStream(specification);
				in = new ObjectInputStream(bytearray) {
					// Every class named in the stream is checked before it is loaded, so only
					// classes accepted by isSpecificationClass can be instantiated.
					protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						// A rejected class stops reading with InvalidClassException, which the
						// catch below turns into a warning exception.
						if (!isSpecificationClass(desc.getName()))
							throw new InvalidClassException(desc.getName(), "unexpected class in service specification");
						return super.resolveClass(desc);
					}
				};
				in.close();
				bytearray.close();
				return (SCXML)in.readObject();
				
			}
			catch( Exception e )
			{
				e.printStackTrace();
				throw new DradaDexWarningRuntimeException("messageStore failed to deserialize "
						                                   + "fsm specification of id <" 
						                                   + serviceID 
						                                   + "> during processing of "
						                                   + "initialization message.");
			}
		}
		else
		{
			return null;
		}
	}
	
	// Classes that may appear in a serialized SCXML service specification
	private static boolean isSpecificationClass(String name)
	{
		// Array descriptors are unwrapped first. "[I" reduces to "I" and is accepted as a
		// primitive array, while "[Ljava.lang.String;" reduces to "java.lang.String" and then
		// faces the package test.
		String n = name;
		if (n.startsWith("["))
		{
			while (n.startsWith("[")) n = n.substring(1);
			if (n.length() == 1) return true;
			if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
		}
		// Accepts only the core language and collection packages, the SCXML model, DOM nodes and
		// this program's own packages; any other class name is rejected.
		return n.startsWith("java.lang.")
			|| n.startsWith("java.util.")
			|| n.startsWith("org.apache.commons.scxml.")
			|| n.startsWith("org.w3c.dom.")
			|| n.startsWith("dradadex.");
	}

	/************************************************************************
	 * 
	 * Name: serializeServiceSpecification
	 * 
	 * Description: This method converts an object to a byte array.
	 * 
	 ***********************************************************************/
	private byte[] serializeServiceSpecification(short serviceID, SCXML object)
	{	
		// Any IOException from writing becomes a warning exception that names the service id.
		try
		{
			ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bytearray);	
			out.writeObject(object);
			out.flush();
			out.close();
			bytearray.close();
			// Calling toByteArray after close is valid, because closing a ByteArrayOutputStream
			// does not discard its contents.
			return bytearray.toByteArray();
		}
		catch( IOException e )
		{
			throw new DradaDexWarningRuntimeException("messageStore failed to serialize "
					                                   + "fsm specification of id <" 
					                                   + serviceID 
					                                   + "> during query message "
					                                   + "creation.");
		}	
    }

	/**
	 * Builds a mode-3 message back to the sender, carrying the serialized specification as its
	 * payload. When the sender is not this node, the message goes to the forwarding engine's
	 * parent.
	 */
	private void sendServiceInitilizationMessage(short serviceID, byte[] msgID, byte[] payload, OL_Message appmsg)
	{	
		if( debug ) System.out.println("Sending service specification for <" + serviceID + ">.");
				
		// Create a message with the retrieved serialized service specification as the
		// payload, and set the control message type field to "Initialization", addressed
		// to the source of the incoming message.
		
		OL_Message olmsg = socket.createMessage(payload);
		// Mode 3 is the same delivery mode that processMessage treats as unicast.
		olmsg.setDeliveryMode((byte) 3);
		olmsg.setDestinationAddress(appmsg.getSourceAddress());
		
		I_LogicalAddress root = null;
		// The root copies the incoming message's source for mode 1 or its destination for mode 3.
		// Any other mode leaves it null.
		switch( appmsg.getDeliveryMode() )
		{
			case 1:
				root = appmsg.getSourceAddress();
				break;
			case 3:
				root = appmsg.getDestinationAddress();
				break;
			default:
				break;
		}
		
		// Add a control FSM extension to the message with the initialization message type
		FSM_Extension e = new FSM_Extension( serviceID, INITIALIZATION_MESSAGE, msgID, olmsg.getDeliveryMode(), root);
		olmsg.addExtension(e);
				
		// If this message is not addressed to this node, send it up to the parent.
		if( !olmsg.getDestinationAddress().equals(socket.getLogicalAddress()) )
		{
			// When the destination equals the local address, the message is built but not sent
			// anywhere.
			forwardingEngine.forwardToParent(olmsg);
		}
	}
	
	/**
	 * Sends a mode-1 message with no payload and no destination down to the children, so that
	 * nodes holding the specification can upload it to the overlay server.
	 */
	private void sendServiceQueryMessage(short serviceID, byte[] msgID, OL_Message appmsg) 
	{	
		if( debug ) System.out.println("Sending query message for service specification for <" + serviceID + ">.");
				
		// Create a message with no payload and with its control message type field set
		// to "Query", and forward it to the children of this node.
		
		OL_Message olmsg = socket.createMessage();
		// The source is set to this node explicitly, and the destination is null.
		olmsg.setDeliveryMode((byte) 1);
		olmsg.setDestinationAddress(null);
		olmsg.setSourceAddress( socket.getLogicalAddress() );
		
		// The root is chosen the same way as in sendServiceInitilizationMessage: the incoming
		// source for mode 1, the incoming destination for mode 3, otherwise null.
		I_LogicalAddress root = null;
		switch( appmsg.getDeliveryMode() )
		{
			case 1:
				root = appmsg.getSourceAddress();
				break;
			case 3:
				root = appmsg.getDestinationAddress();
				break;
			default:
				break;
		}
		
		// Add a control FSM extension to the message with the query message type
		FSM_Extension e = new FSM_Extension( serviceID, QUERY_MESSAGE, msgID, olmsg.getDeliveryMode(), root);
		olmsg.addExtension(e);
		
		// TODO: We will have to check the message identifier; if it has already been relayed,
		//       then relay it again to the parent node; otherwise, send it to just the children
		//       of the current node.
		forwardingEngine.forwardToChildren(olmsg);
	}
	
	/***********************************************************************
	 * 
	 * Name: processMessage
	 * 
	 * Description: This method forwards or relays an incoming message to its
	 *  destination, by looking up the service of the incoming message and
	 *  adding it to the pending messages as appropriate.
	 * 
	 ***********************************************************************/
	protected void processMessage(OL_Message appmsg)
	{
		// Steps run in a fixed order: answer queries, resolve the specification (fetching it and
		// requeueing the message if unknown), find or create the FSM, validate, then hand one
		// Event to the FSM. The timestamps only feed the profile line.
		if(debug) System.out.println("MessageStore:processMessage: Received message from "
				                   + appmsg.getSourceAddress().toString());
	
		long receivedtime = System.currentTimeMillis();

		// Start timer				
		long start = System.nanoTime();
		
		long end = 0;
		
		long start_spec = 0;
		long end_spec = 0;
		long start_fsm = 0;
		long end_fsm = 0;
		long start_toxml = 0;
		long end_toxml = 0;
		long start_scxml = 0;
		long end_scxml = 0;

		// get the FSM extension
		FSM_Extension fsmExtension = (FSM_Extension) appmsg.getFirstExtensionByType(FSM_Extension.TYPE);
		// Messages without the extension throw, which receiveMessage already rules out for
		// messages it queued.
		if( fsmExtension == null )
		{
			throw new DradaDexWarningRuntimeException("No FSM Extension");
		}
		
		// get the serviceNumber field from the message
		short serviceNumber = appmsg.getServiceIdentifier();
		
		// if message is unicast, and destination address is not ours, then just route the message
		I_LogicalAddress destinationLogicalAddress = appmsg.getDestinationAddress();
		// These flags decide below whether an intermediate unicast hop consults the
		// specification's processIntermediateUnicastMessage setting.
		boolean messageHasReachedDestination = socket.getLogicalAddress().equals( destinationLogicalAddress );
		boolean isSource = socket.getLogicalAddress().equals(appmsg.getSourceAddress());
		boolean processIntermediateUnicastMessage = true;
		boolean includeNodeData = false;
		
		// The extension's FSM id selects the preallocated pool, the category and the new FSM,
		// while the message's service identifier selects the specification.
		byte type = fsmExtension.getType();
		short fsmid = fsmExtension.getFSMID();
		byte[] uniqueId = fsmExtension.getUniqueID();
				
		if (debug) System.out.println("uniqueId ="+HTTP_ServerUtility.toHexString(uniqueId)+".");
		
		// A query is answered first and then still processed as a normal message if its service is
		// known.
		if( type == QUERY_MESSAGE )
		{
			processServiceQueryMessage( fsmid, uniqueId, appmsg);
		}

		start_spec = System.nanoTime();
		
		FSM stateMachine = null;
		
		boolean isNewType;
		// A service missing here takes the download-or-query branch below and never reaches an FSM
		// on this pass.
		if( serviceSpecifications.containsKey(serviceNumber) )
		{
			stateMachine = (FSM) serviceSpecifications.get(serviceNumber);
			isNewType = false;
		}
		else
		{
			isNewType = true;
		}
		
		// try to get an existing FSM for this message 
		MessageStoreGenericFSM finiteStateMachine = null;
		boolean isNewMessage;

		// The same byte-to-String key conversion as put and get, so the lookup matches entries
		// stored by this method.
		if ( store.containsKey( new String(uniqueId) ) )
		{					
			finiteStateMachine = get(uniqueId);
			isNewMessage = false;
		}
		else
		{
			isNewMessage = true;
		}
		
		if (debug) System.out.println("MessageStore: processMessage: is it a new message? "+isNewMessage);

		// Returns in every case. The message is requeued when a specification was just downloaded,
		// or when an overlay exists and the message is not a query; otherwise it is dropped.
		if (isNewType)
		{
			try
			{
				// query overlay server for executable XML file
				String overlayServer = config.getStringProperty("/Public/OverlayServer"); 
			   		   	    
				// shouldn't even TRY to get the server URL if the
				// textual name of the server is empty string
			   
				boolean existOverlayServer = (overlayServer != null && !overlayServer.equals("") && !overlayServer.equalsIgnoreCase("None"));
		   		
				// Without an overlay server, nothing is downloaded or queried and the message is
				// dropped at the requeue test.
				if(existOverlayServer){
									        	        
			        URL serverURL = config.getURLProperty("/Public/OverlayServer/HTTPServer");
			   
		        	if(!config.doesOverlayExist(serverURL, String.valueOf(serviceNumber))){ if (debug) System.out.println("Service "+ serviceNumber+ " doesn't exist on overlay server!"); }
		        	
		        	// if downloading returns a non-null spec, then create an FSM using
		        	// this downloaded fsm; otherwise send a Query message
		        	
		        	Document spec = config.DownloadConfig( serverURL, String.valueOf(serviceNumber) );
		        	
		        	// A null download means the overlay server has no specification for this id; a
		        	// query goes out instead, except when the message is itself a query.
		        	if (spec != null){
		        	
		        		// create an XML file from the downloaded document
	    		        File file = new File("serviceID="+serviceNumber+".xml");
	    		        // The downloaded document is written to a file named after the service id
	    		        // in the working directory and then parsed from there with the shared
	    		        // handler and custom actions.
	    		        try (FileOutputStream fop = new FileOutputStream(file)) {

	    		 	    // if file doesnt exists, then create it
	    		    	if (!file.exists())
	    		    		file.createNewFile();

	    		    	// Uses the platform default charset to turn the XML text into bytes.
	    		    	fop.write(spec.toXML().getBytes());
	    		    	fop.flush();
	    		        }
		         
			    		// create an FSM for this service id
			    		FSM downloadedFSM = new FSM(SCXMLParser.parse(file.toURL(),errHandler, customActions), "serviceID="+serviceNumber+".xml");
			    		
			    		// put this spec into the spec hashtable
			    		serviceSpecifications.put(serviceNumber, downloadedFSM);
			    	}
		        	// a query this store cannot answer is ignored, not queried for again
		        	else if( type != QUERY_MESSAGE )
		        		sendServiceQueryMessage( fsmid, uniqueId, appmsg );
		     	}
			
				// requeue the message so it is processed again with the downloaded specification,
				// or waits for the one its query asked for; without an overlay server it is dropped
				if (serviceSpecifications.containsKey(serviceNumber) || (existOverlayServer && type != QUERY_MESSAGE))
					this.receiveMessage(appmsg);

				// Requeueing goes through receiveMessage, so the message is filed again into the
				// data or control buffer and processed on a later pass.
				return;
			}
			catch(Exception e){ System.err.println("Exception when creating executable specification object from overlay server."); return; }
		}

		// Known services set includeNodeData and, for a transit hop, whether intermediate
		// processing happens.
		if( serviceSpecifications.containsKey(serviceNumber) )
		{
			stateMachine = (FSM) serviceSpecifications.get(serviceNumber);
				
			includeNodeData = stateMachine.includeNodeData();
			if (debug) System.out.println("metaOps.includeNodeData (appmsg) is "+includeNodeData);
						
			// Applies only to a mode-3 message that neither started nor ends at this node;
			// otherwise processIntermediateUnicastMessage stays true.
			if ( appmsg.getDeliveryMode() == 3 && !isSource && !messageHasReachedDestination)
				processIntermediateUnicastMessage = stateMachine.processIntermediateUnicastMessage();	
			if (debug) System.out.println("metaOps.processIntermediateUnicastMessage (appmsg) is "+processIntermediateUnicastMessage);
		}
	
		end_spec = System.nanoTime();
		
		start_fsm = System.nanoTime();
			
		// Only the first message with a unique id gets an FSM; later messages with that id reuse
		// the stored one.
		if (isNewMessage)
		{
			// if this is a new message, make a new state machine
			if (debug) System.out.println("MessageStore: processMessage: new message, create FSM.");
			
			// check if we have preallocated fsm
			if (preallocatedFSMs.get(fsmid) != null)
			{	
				// An empty or missing pool falls through to createFSM. Pooled FSMs are not
				// returned to the pool, so each one serves one message id.
				if (!((Stack)preallocatedFSMs.get(fsmid)).empty())
				{
					System.out.println("MessageStore: processMessage: new message, using preallocated FSM.");
					// Printed unconditionally whenever a pooled FSM is used.
					finiteStateMachine = (MessageStoreGenericFSM)((Stack)preallocatedFSMs.get(fsmid)).pop();	
				}
			}
			if (finiteStateMachine == null)
			{
				try
				{
					// Built from the specification found above; if it is missing, the new FSM gets
					// null.
					finiteStateMachine = createFSM(fsmid, (FSM) serviceSpecifications.get(serviceNumber));
				}
				catch(MalformedURLException e)
				{
					throw new DradaDexWarningRuntimeException("No FSM definition found for message - dropping message");
				}
			}
		
			if (finiteStateMachine == null) return;
		
			// store the message/fsm
			put(uniqueId, finiteStateMachine);
				
			// prepare the FSM for operation (e.g., start a default context's threads, etc.)
			finiteStateMachine.startFSM();
		}
		
		end_fsm = System.nanoTime();
		
		// Message Valid?
		if (debug) System.out.println("MessageStore: processMessage: deliveryMode = "+appmsg.getDeliveryMode());
		
		// The FSM can reject a message by category and delivery mode; rejected messages are
		// dropped silently, after any new FSM has already been stored.
		if(!finiteStateMachine.isValidMessage(getServiceType(fsmid), appmsg.getDeliveryMode()))
		{
			if (debug) System.out.println("MessageStore: processMessage: invalid message, dropping.");
			return;
		}

		// Read only for the used-memory figure in the profile lines.
		Runtime runtime = Runtime.getRuntime();
	
		// create an FSM event for this message, if it has a payload (i.e. it is an actual application message)
		if (appmsg.getFirstExtensionByType(PayloadExtension.TYPE) != null)
		{
			if (debug) System.out.println("MessageStore: processMessage: pass message (having payload) to FSM instance.");
			
			start_toxml = System.nanoTime();
			
			// Data messages, those with a payload extension, become an Event carrying the message
			// and, if the specification asks for it, the FSM's node data.
			Event dataMessageEvent = new Event();
			dataMessageEvent.setMessage(appmsg);
			
			if( includeNodeData )
			{
				dataMessageEvent.setNodeData(finiteStateMachine);
			}
			
			end_toxml = System.nanoTime();
				
			// notify the handler
			start_scxml = System.nanoTime();
			
			// The FSM receives the document produced by Event.getSpecification, the same
			// handleEvent path that warm start and timers use.
			finiteStateMachine.handleEvent(dataMessageEvent.getSpecification());
						
			end_scxml = System.nanoTime();
			
			// Counts the payload extension's size, not the whole message.
			dataBytesReceived += appmsg.getFirstExtensionByType(PayloadExtension.TYPE).getSize();
			dataMessagesReceived++;
			
			// Stop timer
			end = System.nanoTime();
			       
			// Compute message store processing time
			msproc_time_ns = end-start;
								
			// Reads a sequence value from the first four payload bytes, so profiling assumes
			// payloads of at least four bytes.
			if(profile) System.out.println("PROFILE:DataMessage:service="+fsmid+",msgid="+BinaryEncoder.byteArrayToHexString(uniqueId)+"\tseq\t" + ByteArrayUtility.toInteger(appmsg.getPayload(),0) + "\ttype\t" + Byte.toString(type) + "\trecvdtime(ms)\t"+receivedtime+"\t\ttotal(ns)\t"+(end-start)+"\t\tspec(ns)\t"+(end_spec-start_spec)+"\t\tfsm(ns)\t"+(end_fsm-start_fsm)+"\t\ttoxml(ns)\t"+(end_toxml-start_toxml)+"\t\tscxml(ns)\t"+(end_scxml-start_scxml)+"\t\tusedmemory(Kb)\t"+(runtime.totalMemory() - runtime.freeMemory())/1024+"\t\tmessagestoresize\t"+store.size()+"\t\tdatabuffsize\t"+buffer.numInQueue()+"\t\tcontrolbuffsize\t"+controlbuffer.numInQueue());
		}
		else
		{
			if(debug) System.out.println("MessageStore: processMessage: call finiteStateMachine.receiveControlMessage.");
		
			start_toxml = System.nanoTime();
			
			// create an FSM event for this message
			Event controlMessageEvent = new Event();
			controlMessageEvent.setMessage(appmsg);
	
			if( includeNodeData )
			{
				controlMessageEvent.setNodeData(finiteStateMachine);
			}
			
			end_toxml = System.nanoTime();		
			
			start_scxml = System.nanoTime();
			
			// Control messages take the same event path but are only counted, and they do not
			// update msproc_time_ns.
			finiteStateMachine.handleEvent(controlMessageEvent.getSpecification());
			
			end_scxml = System.nanoTime();
			
			// Feeds the FSMControl statistic.
			controlMessagesReceived++;
			
			// Stop timer
			end = System.nanoTime();
	
			if(profile) System.out.println("PROFILE:ControlMessage:service="+fsmid+",msgid="+BinaryEncoder.byteArrayToHexString(uniqueId)+"\ttype\t"+Byte.toString(type)+"\trecvdtime(ms)\t"+receivedtime+"\t\ttotal(ns)\t"+(end-start)+"\t\tspec(ns)\t"+(end_spec-start_spec)+"\t\tfsm(ns)\t"+(end_fsm-start_fsm)+"\t\ttoxml(ns)\t"+(end_toxml-start_toxml)+"\t\tscxml(ns)\t"+(end_scxml-start_scxml)+"\t\tusedmemory(Kb)\t"+(runtime.totalMemory() - runtime.freeMemory())/1024+"\t\tmessagestoresize\t"+store.size()+"\t\tdatabuffsize\t"+buffer.numInQueue()+"\t\tcontrolbuffsize\t"+controlbuffer.numInQueue());

		}	
	}
	
	// =============================================================================
	// Get/Set functions for the internal storage Hashtable
	// =============================================================================
	/**********************************************************************
	 * 
	 * Name: put
	 * 
	 * Description: This method puts a FSM in the message store.
	 * 
	 ***********************************************************************/
	public void put(byte[] messageid, MessageStoreGenericFSM fsm)
	{
		// The key is new String(messageid) in the platform default charset; get and remove use the
		// same conversion, so all three agree.
		store.put(new String(messageid),fsm);
	}

	/**********************************************************************
	 * 
	 * Name: get
	 * 
	 * Description: This method gets a FSM from the message store.
	 * 
	 ***********************************************************************/
	public MessageStoreGenericFSM get(byte[] messageid)
	{
		// Returns null when no FSM is stored under this id.
		return (MessageStoreGenericFSM) store.get(new String(messageid));
	}

	/**********************************************************************
	 * 
	 * Name: remove
	 * 
	 * Description: This method removes a FSM from the message store.
	 * 
	 ***********************************************************************/
	public void remove(byte[] messageid)
	{
		// Once removed, the FSM no longer receives timer events, because timerExpired checks store
		// membership.
		store.remove(new String(messageid));
	}

	// =============================================================================
	// Socket Timer Functions
	// =============================================================================
	
	/**********************************************************************
	 * 
	 * Name: setTimer
	 * 
	 * Description: This method sets a specified timer.
	 * 
	 ***********************************************************************/
	private void setTimer(Object timerID, long delay)
	{
		// The socket is passed as the timer's callback target, along with the id.
		socket.setTimer(timerID, delay, socket);
	}

	/**********************************************************************
	 * 
	 * Name: setTimer
	 * 
	 * Description: This method sets a specified timer.
	 * 
	 ***********************************************************************/
	public void setTimer(MessageStoreGenericFSM fsm, int index, long delay_ms)
	{
		// Every timer id wraps a Timer_ID that pairs the FSM with an index or object under a fixed
		// outer value of 0, so setting and clearing build matching ids.
		setTimer(new Socket_Timer_ID(0, new Timer_ID(fsm, index)), delay_ms);
	}

	/**********************************************************************
	 * 
	 * Name: setTimer
	 * 
	 * Description: This method sets a specified timer.  (Use this one if you
	 *   are going to pass the callback an object.)
	 * 
	 ***********************************************************************/

	public void setTimer(MessageStoreGenericFSM fsm, Object obj, long delay_ms)
	{
		// Same as the index form, but the Timer_ID carries an arbitrary object.
		setTimer(new Socket_Timer_ID(0, new Timer_ID(fsm, obj)), delay_ms);
	}

	/************************************************************************
	 * 
	 * Name: clearTimer
	 * 
	 * Description: This method clears a specified timer.
	 * 
	 ***********************************************************************/
	public void clearTimer(MessageStoreGenericFSM fsm, int index)
	{
		// Clears the timer whose id is rebuilt from the same FSM and index as when it was set.
		socket.clearTimer(new Socket_Timer_ID(0, new Timer_ID(fsm, index)));
	}
		
	/***********************************************************************
	 * 
	 * Name: clearTimer
	 * 
	 * Description: This method clears a specified timer. (Use this one if 
	 *   you are going to pass the callback an object.)
	 * 
	 ***********************************************************************/
	public void clearTimer(MessageStoreGenericFSM fsm, Object obj)
	{
		socket.clearTimer(new Socket_Timer_ID(0, new Timer_ID(fsm, obj)));
	}
	
	/**********************************************************************
	 * 
	 * Name: getTimer
	 * 
	 * Description: This method queries a specified timer from the socket.
	 * 
	 ***********************************************************************/
	public long getTimer(MessageStoreGenericFSM fsm, int index)
	{
		// Queries the socket with an id rebuilt the same way as in setTimer.
		return socket.getTimer(new Socket_Timer_ID(0, new Timer_ID(fsm, index)));
	}

	/*************************************************************************
	 * 
	 * Name: timerExpired
	 * 
	 * Description: This method receives a callback from the socket level,
	 *   indicating an interrupt, and sends a timer expiration event to the
	 *   FSM that owns the timer, if that FSM is still in the store.
	 * 
	 ***********************************************************************/
	public void timerExpired(Object timerID)
	{
		// The argument must be a Timer_ID; any other type causes a ClassCastException, which the
		// catch below prints.
		Timer_ID id = (Timer_ID)timerID;

		try
		{
			MessageStoreGenericFSM fsm = id.getFSM();
			
			//----------------------------------------------------------------
			// Create a timer expired event for this timer.  
			//----------------------------------------------------------------
			Event timerExpiredEvent = new Event();
			timerExpiredEvent.setTimer(id);
			
			//----------------------------------------------------------------
			// Check if this FSM is still in the Hashtable of finite state machines.
			// If it is, then pass the new event to the state machine.
			// Otherwise, we can safely ignore it.
			//----------------------------------------------------------------
			if(debug) System.out.println("MessageStore:timerExpired: fsm is null?"+(fsm == null)+", store.contains(fsm)?"+ store.contains(fsm));
			
			// Expirations for FSMs that were removed from the store, or never stored, are ignored.
			// containsValue scans every entry in the table.
			if ((fsm != null) && store.containsValue(fsm))
			{
				if(debug) System.out.println("MessageStore:timerExpired: call fsm.timerExpired(stamp)");
				fsm.handleEvent(timerExpiredEvent.getSpecification());
			}
		}
		catch (Exception e)
		{
			// Any failure, including one thrown inside the FSM, is printed and not rethrown to the
			// socket.
			System.out.println("Encountered exception \"" + e.getMessage() + "\" in timerExpired()");
		}			
	}
	
	// =====================================================
	// OL_Stats Interface Methods
	// =====================================================

	/**
	 * InitStatisticsStructure - Set up the statistics names.
	 */
	private void InitStatisticsStructure()
	{
		// Sets the name that getStatsName returns and that the read-only statistics report in
		// errors and schemas.
		statisticsName = config.getStringProperty("/Public/NetworkService/EnhancedDelivery/StatName");

		// The processor receives this store as its owner.
		statsPro = new StatsProcessor(this, true, false);

		// Each registered statistic reads a live field at query time, so values are current when
		// getStats is called.
		statsPro.addStatsElement("HashtableCurrentSize", new HashtableSize(), 1, 1);
		statsPro.addStatsElement("FSM-Data", new FSMData(), 1, 1);
		statsPro.addStatsElement("FSM-Data-Bytes", new FSMDataBytes(), 1, 1);
		statsPro.addStatsElement("FSM-Control", new FSMControl(), 1, 1);
		statsPro.addStatsElement("NumberOfRetransmissions", new RetransmissionTimes(), 1, 1);
	}

	/**
	 * getStatsName() - Return the friendly name for this instance.
	 */
	public String getStatsName()
	{
		// Returns the configured name unless setStatsName has replaced it.
		return statisticsName;
	}

	/**
	 * setStatsName() - Set the friendly name for this instance.
	 */
	public void setStatsName(String name)
	{
		statisticsName = name;
	}

	/**
	 * getStats - Translate values and return the data. If the name specified in
	 * xpath matches this object's name, return a summary. Otherwise,
	 * compare the remainder of xpath against all known statistics for this
	 * instance, and return only the statistics that match, if any.
	 * 
	 * @param xpath
	 *            The XPath query to be checked.
	 * 
	 * @return Returns a DOM Element[0] for a summary, or a DOM Element[] of all
	 *         matching statistics
	 * @exception DradaDexStatsException
	 *                Thrown upon any internal consistency error.
	 */
	public Element[] getStats(String xpath) throws DradaDexStatsException
	{
		// Matching of the xpath and building of the result elements are left to StatsProcessor.
		return statsPro.getStatsResult(xpath);
	}

	/**
	 * setStats - Translate values and set the data. If the name specified in
	 * xpath matches this object's name, return a summary. Otherwise,
	 * compare the remainder of xpath against all known statistics for this
	 * instance, and if a match occurs convert the data in newValue and set the
	 * data if supported.
	 * 
	 * @param xpath
	 *            The XPath query to be checked.
	 * 
	 * @param newValue
	 *            The Element containing the new values to be set.
	 * 
	 * @return Returns an array of success (writable) or failure
	 *         (non-writable).
	 * @exception DradaDexStatsException
	 *                Thrown upon any internal consistency error.
	 */
	public Element[] setStats(String xpath, Element newValue) throws DradaDexStatsException
	{
	    return statsPro.setStatsResult(xpath, newValue);
	}

	/**
	 * getReadSchema - Return a DOM element which describes the statistics
	 * exposed by this class if this were to be accessed with read-only nodes.
	 * 
	 * @param xpath
	 *            The XPath query to be checked.
	 * 
	 * @return Returns an Element[] if directly supported by this class when
	 *         queried by it's canonical name, or an Element[] of all matching
	 *         functions if a partial match is provided.
	 * @exception DradaDexStatsException
	 *                Thrown if there is a consistency problem in this class.
	 */
	public Element[] getReadSchema(String xpath) throws DradaDexStatsException
	{
		return statsPro.getReadSchemaResult(xpath);
	}

	/**
	 * getWriteSchema - Return a DOM element which describes the statistics
	 * exposed by this class if this were to be accessed with write-allowed
	 * nodes.
	 * 
	 * @param xpath
	 *            The XPath query to be checked.
	 * 
	 * @return Returns an Element[] if directly supported by this class when
	 *         queried by it's canonical name, or an Element[] of all matching
	 *         functions if a partial match is provided.
	 * @exception DradaDexStatsException
	 *                Thrown if there is a consistency problem in this class.
	 */
	public Element[] getWriteSchema(String xpath) throws DradaDexStatsException
	{
		return statsPro.getWriteSchemaResult(xpath);
	}

	// =====================================================
	// Accessors and mutators
	// =====================================================
	
	public void setFsmdefinitions(Hashtable fsmdefinitions) {
		// Replaces the whole specification table, including the built-in entries, with the
		// caller's table; its keys must be Short.
		this.serviceSpecifications = fsmdefinitions;
	}

	public Hashtable getFsmdefinitions() {
		return serviceSpecifications;
	}

	/**
	 * Sets the data message buffer.
	 * 
	 * @param buffer The new data message buffer.
	 */
	public void setBuffer(MessageBuffer buffer)
	{
		this.buffer = buffer;
	}
	
	/**
	 * Sets the buffer for control messages.
	 * 
	 * @param buffer The new control message buffer.
	 */
	public void setControlBuffer(MessageBuffer buffer)
	{
		this.controlbuffer = buffer;
	}
	
	/**
	 * Returns the buffer for data messages.
	 * 
	 * @return The data message buffer.
	 */
	public synchronized MessageBuffer getBuffer()
	{
		// Synchronized on the same monitor as sendMessage and receiveMessage.
		return buffer;
	}
	
	/**
	 * Returns the buffer for control messages.
	 * 
	 * @return The control message buffer.
	 */
	public synchronized MessageBuffer getControlBuffer()
	{
		return controlbuffer;
	}
	
	/**
	 * Returns the message store processing time
	 * 
	 * @return the processing time of the last data message in nanoseconds
	 */
	public long getMessageStoreProcessingTime()
	{
		// Holds the time of the last data message only, measured from entry to processMessage
		// until its FSM returned; it stays 0 until a data message arrives.
		return msproc_time_ns;
	}
	
	// =============================================================================
	// STATISTICS CONTAINER CLASSES
	// =============================================================================
	
	class HashtableSize extends SimpleStats
	{
		protected String getStats()
		{
			// Reports the number of message ids that currently have an FSM in store.
			return new String("" + store.size());
		}

		protected String setStats(String newValue) throws DradaDexStatsException
		{
			// read-only statistic
			throw new DradaDexStatsException(statisticsName, 2);
		}

		public Element[] getReadSchema(String xpath) throws DradaDexStatsException
		{
			// Every statistic here is read-only; its setStats throws, and the schema describes a
			// single typed value.
			return XmlUtil.createSchemaElement(statisticsName, "xsd:Integer", null, null);
		}
	}

	class FSMData extends SimpleStats
	{
		protected String getStats()
		{
			return new String("" + dataMessagesReceived);
		}

		protected String setStats(String newValue) throws DradaDexStatsException
		{
			// read-only statistic
			throw new DradaDexStatsException(statisticsName, 2);
		}

		public Element[] getReadSchema(String xpath) throws DradaDexStatsException
		{
			return XmlUtil.createSchemaElement(statisticsName, "xsd:Integer", null, null);
		}
	}

	class FSMDataBytes extends SimpleStats
	{
		protected String getStats()
		{
			return new String("" + dataBytesReceived);
		}

		protected String setStats(String newValue) throws DradaDexStatsException
		{
			// read-only statistic
			throw new DradaDexStatsException(statisticsName, 2);
		}

		public Element[] getReadSchema(String xpath) throws DradaDexStatsException
		{
			return XmlUtil.createSchemaElement(statisticsName, "xsd:Long", null, null);
		}
	}

	class FSMControl extends SimpleStats
	{
		protected String getStats()
		{
			return new String("" + controlMessagesReceived);
		}

		protected String setStats(String newValue) throws DradaDexStatsException
		{
			// read-only statistic
			throw new DradaDexStatsException(statisticsName, 2);
		}

		public Element[] getReadSchema(String xpath) throws DradaDexStatsException
		{
			return XmlUtil.createSchemaElement(statisticsName, "xsd:Long", null, null);
		}
	}

	class RetransmissionTimes extends SimpleStats
	{
		protected String getStats()
		{
			return new String("" + numberOfRetransmissions);
		}

		protected String setStats(String newValue) throws DradaDexStatsException
		{
			// read-only statistic
			throw new DradaDexStatsException(statisticsName, 2);
		}

		public Element[] getReadSchema(String xpath) throws DradaDexStatsException
		{
			return XmlUtil.createSchemaElement(statisticsName, "xsd:Integer", null, null);
		}
	}
}

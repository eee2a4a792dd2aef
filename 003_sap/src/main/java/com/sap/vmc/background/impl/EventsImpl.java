package com.sap.vmc.background.impl;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRepository;
import com.sap.vmc.background.Events;
import com.sap.vmc.background.exception.BackgroundException;
import com.sap.vmc.background.exception.EventNotExistsException;
import com.sap.vmc.background.exception.RaiseEventFailedException;
import com.sap.vmc.background.exception.ResourceAccessor;
import com.sap.vmc.background.impl.util.RfcUtil;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.collection.SoftDataHashMap;

import java.util.Map;
import java.util.Properties;

/**
 * The <code>EventsImpl</code> provides means to raise an event.
 * 
 */
public class EventsImpl extends Events {

	/** Location for tracing. */
	private static final Location loc = Location
			.getLocation(EventsImpl.class);

	/** Category for logging. */
	private static final Category cat = Category.getCategory(
			"/System/Server", "BackgroundProcessing");

	static {
		loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());
		cat.setResourceBundleName(ResourceAccessor.getResourceBundleName());

		// The delegate is registered when the class loads, so Events instances are made through
		// its cache.
		setDelegate(new DelegateImpl());
	}

	/** The <code>Properties</code> object used to create RFC destination. */
	private Properties connectionProps;

	/** The RFC destination that is used to get the RFC repository. */
	private JCoDestination connection;

	/** The RFC repository. */
	private JCoRepository repository;

	/**
	 * The constructor creates a new <code>Events</code> instance for the given
	 * connection properties.
	 * 
	 * @param connectionProps
	 *            the properties used to define the connection to the target
	 *            system.
	 */
	public EventsImpl(Properties connectionProps) {
		if (loc.bePath())
			loc.entering("<init>(Properties)", Args.set(connectionProps));

		this.connectionProps = connectionProps;

		if (loc.bePath())
			loc.exiting("<init>(Properties)");
	}

	/**
	 * The method raises an event with the specified event identifier and the
	 * event parameter.
	 * 
	 * @param eventId
	 *            the event identifier. Must not be <code>null</code>.
	 * @param eventParam
	 *            the event parameter.
	 * 
	 * @throws EventNotExistsException
	 *             if the event identifier is not available.
	 * @throws RaiseEventFailedException
	 *             if the event cannot be raised.
	 */
	public void raiseEvent(String eventId, String eventParam)
			throws BackgroundException {
		if (loc.bePath())
			loc.entering("raiseEvent(String, String)", Args.set(eventId,
					eventParam));

		if (eventId == null)
			throw new NullPointerException(
					"The parameter \"eventId\" is null");

		// The destination is kept in the field and reused by later calls on this instance.
		connection = RfcUtil.connect(connection, connectionProps);

		try {
			repository = connection.getRepository();
			JCoFunction function = RfcUtil.getFunction(repository,
					"JAVA_BP_EVENT_RAISE");

			JCoParameterList inputs = function.getImportParameterList();
			inputs.setValue("EVENTID", eventId);
			// eventParam is optional; EVENTPARM is set only when it is not null.
			if (eventParam != null) {
				inputs.setValue("EVENTPARM", eventParam);
			}

			function.execute(connection);
		} catch (AbapException ex) {
			if (ex.getKey().equalsIgnoreCase("EVENTID_MISSING")) {
				loc.traceThrowableT(400,
						"The event identifier was missing", ex);
			}
			// A missing event is reported as EventNotExistsException; every other ABAP exception,
			// including EVENTID_MISSING, ends in RaiseEventFailedException below.
			if (ex.getKey().equalsIgnoreCase("EVENTID_DOES_NOT_EXIST")) {
				loc.traceThrowableT(100,
						"The event identifier <{0}> does not exist "
								+ "(event parameter=<{1}>).", Args.set(eventId,
								eventParam), ex);
				throw new EventNotExistsException(
						"vmc_bp_0017", eventId, eventParam);
			}
			loc
					.traceThrowableT(
							400,
							"The event <{0}> cannot be raised (event parameter=<{1}>).",
							Args.set(eventId, eventParam),
							ex);
			throw new RaiseEventFailedException(
					"vmc_bp_0016", eventId, eventParam);
		} catch (JCoException ex) {
			cat
					.logThrowable(
							400,
							loc,
							(Object) "vmc_bp_0011",
							Args.set(eventId, eventParam),
							"Cannot raise event(event identifier=<{0}>, "
									+ "event parameter=<{1}>).", ex);
			throw new RaiseEventFailedException(
					"vmc_bp_0016", eventId, eventParam);
		}

		if (loc.bePath())
			loc.exiting("raiseEvent(String, String)");
	}

	/**
	 * The class implements the delegate for creating <code>EventsImpl</code>
	 * instances.
	 */
	private static class DelegateImpl implements Events.Delegate {

		/** Map that caches event instances. */
		private final Map cachedEvents = new SoftDataHashMap();

		/**
		 * The constructor creates a new <code>DelegateImpl</code> object.
		 */
		DelegateImpl() {
		}

		/**
		 * The method gets the <code>Events</code> object for the given
		 * properties, creating and caching it if necessary.
		 * 
		 * @param params
		 *            the properties used to define the connection to the target
		 *            system.
		 * @return the <code>Events</code> object for the specified properties.
		 */
		public synchronized com.sap.vmc.background.Events get(
				Properties params) {
			final String subloc = "get(Properties)";

			boolean path = loc.bePath();
			if (path)
				loc.entering(subloc, Args.set(params));

			// The cache is keyed by the Properties object, so equal properties share one
			// EventsImpl; the method is synchronized so that two callers never create two
			// instances for one key.
			Events events = (Events) cachedEvents.get(params);
			if (events != null) {
				if (path)
					loc.exiting(subloc, events);

				return events;
			}

			events = new EventsImpl(params);
			cachedEvents.put(params, events);

			if (path)
				loc.exiting(subloc, events);

			return events;
		}
	}
}

package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * This class stores information about a thread. This information includes the
 * threadId, the name of the thread, the threads user name, the threads
 * session id, the request id of the current request executed by the thread.
 * 
 * The class is immutable, i.e. each attribute can only be set once upon
 * creation of the object. To change an attribute, e.g. the user name, a new
 * object has to be created using one of the factory methods, e.g.
 * threadUserChanged() and proper value must be passed (e.g. the old thread
 * info object along with the new user name).
 */
public final class ThreadInfo extends ProfilingObject implements Serializable {

	private static final long serialVersionUID = 5428201704349089864L;

	/**
	 * The thread id is the only field every factory copies verbatim, so it identifies the same
	 * thread across all successive ThreadInfo versions.
	 */
	private final int threadId;
	/** Packed UTF-8 Strings. */
	private final byte[] name, user, session, requestId;
	/**
	 * Application and component hold UTF-8 bytes like the fields above; they are turned into
	 * Strings only in getAttributes().
	 */
	private final byte[] application, component;
	/** Packed UTF-8 Strings. */
	private final byte[] optional1, optional2;
	/**
	 * The background flag and the client value are plain ints that each factory copies unchanged
	 * unless it is the one changing them.
	 */
	private final int background;
	private final int client;

	/**
	 * Private constructor to keep the object immutable.
	 * 
	 * @param threadId
	 * @param name
	 * @param user
	 * @param session
	 * @param requestId
	 * @param application
	 * @param component
	 * @param background
	 * @param client
	 * @param optional1
	 * @param optional2
	 */
	private ThreadInfo(int threadId, byte[] name, byte[] user, byte[] session, byte[] requestId, byte[] application,
		byte[] component, int background, int client, byte[] optional1, byte[] optional2) {
		// The byte arrays are stored by reference, so a caller that mutates an array after passing
		// it in changes this object as well.
		this.threadId = threadId;
		this.name = name;
		this.user = user;
		this.session = session;
		this.requestId = requestId;
		this.application = application;
		this.component = component;
		this.background = background;
		this.client = client;
		this.optional1 = optional1;
		this.optional2 = optional2;
	}

	public static ThreadInfo threadStarted(int threadId) {
		// A fresh thread starts with every text field null and both ints zero; later factories
		// fill the fields in one at a time.
		return new ThreadInfo(threadId, null, null, null, null, null, null, 0, 0, null, null);
	}

	/**
	 * Each factory copies every field of the old object except the one it replaces; a field added
	 * to the constructor must be threaded through all of them.
	 */
	public static ThreadInfo threadNameChanged(ThreadInfo threadInfo, byte[] name) {
		return new ThreadInfo(threadInfo.getThreadId(), name, threadInfo.getUserUTF(), threadInfo.getSessionUTF(),
			threadInfo.getRequestIdUTF(), threadInfo.getApplicationUTF(), threadInfo.getComponentUTF(),
			threadInfo.getBackground(), threadInfo.getClient(), threadInfo.getOptional1UTF(), threadInfo.getOptional2UTF());
	}

	public static ThreadInfo threadUserChanged(ThreadInfo threadInfo, byte[] user) {
		return new ThreadInfo(threadInfo.getThreadId(), threadInfo.getNameUTF(), user, threadInfo.getSessionUTF(),
			threadInfo.getRequestIdUTF(), threadInfo.getApplicationUTF(), threadInfo.getComponentUTF(),
			threadInfo.getBackground(), threadInfo.getClient(), threadInfo.getOptional1UTF(), threadInfo.getOptional2UTF());
	}

	public static ThreadInfo threadSessionChanged(ThreadInfo threadInfo, byte[] session) {
		return new ThreadInfo(threadInfo.getThreadId(), threadInfo.getNameUTF(), threadInfo.getUserUTF(), session,
			threadInfo.getRequestIdUTF(), threadInfo.getApplicationUTF(), threadInfo.getComponentUTF(),
			threadInfo.getBackground(), threadInfo.getClient(), threadInfo.getOptional1UTF(), threadInfo.getOptional2UTF());
	}

	public static ThreadInfo threadRequestIdChanged(ThreadInfo threadInfo, byte[] requestId) {
		return new ThreadInfo(threadInfo.getThreadId(), threadInfo.getNameUTF(), threadInfo.getUserUTF(),
			threadInfo.getSessionUTF(), requestId, threadInfo.getApplicationUTF(), threadInfo.getComponentUTF(),
			threadInfo.getBackground(), threadInfo.getClient(), threadInfo.getOptional1UTF(), threadInfo.getOptional2UTF());
	}

	public static ThreadInfo threadApplicationChanged(ThreadInfo threadInfo, byte[] application) {
		return new ThreadInfo(threadInfo.getThreadId(), threadInfo.getNameUTF(), threadInfo.getUserUTF(),
			threadInfo.getSessionUTF(), threadInfo.getRequestIdUTF(), application, threadInfo.getComponentUTF(),
			threadInfo.getBackground(), threadInfo.getClient(), threadInfo.getOptional1UTF(), threadInfo.getOptional2UTF());
	}

	public static ThreadInfo threadComponentChanged(ThreadInfo threadInfo, byte[] component) {
		return new ThreadInfo(threadInfo.getThreadId(), threadInfo.getNameUTF(), threadInfo.getUserUTF(),
			threadInfo.getSessionUTF(), threadInfo.getRequestIdUTF(), threadInfo.getApplicationUTF(), component,
			threadInfo.getBackground(), threadInfo.getClient(), threadInfo.getOptional1UTF(), threadInfo.getOptional2UTF());
	}

	public static ThreadInfo threadBackgroundChanged(ThreadInfo threadInfo, int background) {
		return new ThreadInfo(threadInfo.getThreadId(), threadInfo.getNameUTF(), threadInfo.getUserUTF(),
			threadInfo.getSessionUTF(), threadInfo.getRequestIdUTF(), threadInfo.getApplicationUTF(),
			threadInfo.getComponentUTF(), background, threadInfo.getClient(), threadInfo.getOptional1UTF(),
			threadInfo.getOptional2UTF());
	}

	public static ThreadInfo threadClientChanged(ThreadInfo threadInfo, int client) {
		return new ThreadInfo(threadInfo.getThreadId(), threadInfo.getNameUTF(), threadInfo.getUserUTF(),
			threadInfo.getSessionUTF(), threadInfo.getRequestIdUTF(), threadInfo.getApplicationUTF(),
			threadInfo.getComponentUTF(), threadInfo.getBackground(), client, threadInfo.getOptional1UTF(),
			threadInfo.getOptional2UTF());
	}

	/**
	 * @return ID of the thread.
	 */
	public int getThreadId() {

		return this.threadId;
	}

	private byte[] getNameUTF() {
		return name;
	}

	/**
	 * @return Name of the thread or <code>null</code> if no name is set.
	 */
	public String getName() {
		// An empty array is treated the same as no name, so toStringBuilder falls back to the
		// numeric id.
		return name == null || name.length == 0 ? null : UTF8Util.asString(name);
	}

	private byte[] getApplicationUTF() {

		return application;
	}

	public int getBackground() {
		return this.background;
	}

	public int getClient() {
		return client;
	}

	private byte[] getComponentUTF() {

		return component;
	}

	private byte[] getOptional1UTF() {

		return optional1;
	}

	private byte[] getOptional2UTF() {

		return optional2;
	}

	private byte[] getRequestIdUTF() {

		return requestId;
	}

	private byte[] getSessionUTF() {

		return session;
	}

	private byte[] getUserUTF() {

		return user;
	}

	/**
	 * Print a string representation of the thread to <code>stream</code>.
	 * 
	 * @param stream
	 *            Stream that the string representation of the thread should be
	 *            written to.
	 */
	@Override
	public void print(PrintStream stream) {
		stream.print(toString());
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		sb.append("thread ");
		String name = getName();
		if (name == null) {
			sb.append(this.threadId);
		} else {
			sb.append(name);
		}
	}

	@Override
	public Attribute[] getAttributes() {
		// Only the name is normalised to null when empty; the other text attributes pass their raw
		// arrays, possibly null, to UTF8Util.asString.
		return new Attribute[] { new Attribute("id", threadId), new Attribute("name", getName()),
			new Attribute("client", client), new Attribute("user", UTF8Util.asString(user)),
			new Attribute("application", UTF8Util.asString(application)),
			new Attribute("component", UTF8Util.asString(component)),
			new Attribute("session", UTF8Util.asString(session)), new Attribute("request", UTF8Util.asString(requestId)) };
	}
}

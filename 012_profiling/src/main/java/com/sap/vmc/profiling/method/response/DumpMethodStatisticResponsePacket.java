package com.sap.vmc.profiling.method.response;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.method.event.MethodStatisticPacket;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;
import java.util.Date;

/**
 * This packate is a Response which is send to the frontend whenever the
 * agent shall dump the statistical method data
 */
public final class DumpMethodStatisticResponsePacket extends
		MethodStatisticPacket {

	/**
	 * The statistic body is read by the superclass first, then id, timestamp and a success byte
	 * follow on the wire.
	 */
	public DumpMethodStatisticResponsePacket(ByteConverter bc) {
		super(bc);
		this.id = bc.readInt64();
		this.timeStamp = bc.readInt64();
		// Any nonzero byte counts as success.
		this.success = (bc.readInt8() != 0);
		// An error message is on the wire only when the dump failed; on success the field is null,
		// and getErrorMessage passes that null on.
		if (!success)
			this.errorMessage = bc.readUTF();
		else
			this.errorMessage = null;
	}

	public int getType() {
		return 0x4b3;
	}

	/**
	 * @return Returns the id.
	 */
	public final long getId() {
		return id;
	}

	/**
	 * @return Returns the timeStamp.
	 */
	public final long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @return Returns the success.
	 */
	public final boolean isSuccess() {
		return success;
	}

	/**
	 * @return Returns the errorMessage.
	 */
	public final String getErrorMessage() {
		return UTF8Util.asString(errorMessage);
	}

	public void print(PrintStream o) {
		o.print("Method statistic dump for command id ");
		o.print(getId());
		o.print(" at ");
		// The timestamp is in nanoseconds; dividing by 1,000,000 gives the milliseconds Date
		// expects, so 1,500,000,000 ns becomes 1,500 ms.
		o.println(new Date(timeStamp / 1000000L).toString()); // scaled down to milliseconds
		if (!success) { 
			o.print(" failed. Reason: ");
			o.print(getErrorMessage());
		} else {
			o.print(" :");
			super.print(o);
		}

	}

	public void toStringBuilder(StringBuilder buffer) 
	{
	}
	
    /**
     * Returns null rather than an empty array, so callers must check for null.
     */
    public Attribute[] getAttributes (){
		
		return null;
    }
   
	/**
	 * The Id of the sent Frontend Command
	 */
	private final long id;

	/**
	 * Timestamp to verify data
	 */
	private final long timeStamp;

	/**
	 * Success flag.
	 */
	private final boolean success;

	/**
	 * The Error message from the agent
	 */
	private final byte[] errorMessage;

	private static final long serialVersionUID = -1333386886100266967L;
}

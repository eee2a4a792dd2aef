package com.sap.vmc.autojava;

import java.io.Serializable;
import java.util.Date;

/**
 * JobPeriod defines in which period of time a job could be executed and how often. The following expamples
 * show your how to define a JobPeriod:<br>
 * 1. JobPeriod period = new JobPeriod(); <br>
 * <b>Defintion</b>: Job can be executed at any time now and any time in future. <br>
 * <b>Start date, end date, recurring</b>: not set <br><br>
 * 2. JobPeriod schedExecPeriod = new JobPeriod(myDate); <br>
 * <b>Definition</b>: Scheduled job. <br>
 * <b>Start date</b>: set. <br><br>
 * 3. JobdPeriod limitedPeriod = new JobPeriod(startDate, endDate); <br>
 * <b>Definition</b>: Scheduled job within a limited period of time. <br>
 * <b>Start date, end date</b>: set. <br><br>
 * 4. JobPeriod recurringPeriod = new JobPeriod(startDate, endDate, 1, 0, 0); <br>
 * <b>Definition</b>: Job recurring every day within the given period. <br>
 * <b>Start date, end date, recurring</b>: set.
 *
 */
public class JobPeriod implements Serializable {
	/** Defines a scheduled time and time period that will occur daily (!NOT ASAP!). */
	public static final long DAILY_RECURRING=24 * 60 * 60 * 1000L;
	/** Defines a scheduled time and time period that will occur hourly (!NOT ASAP!). */
	public static final long HOURLY_RECURRING=60 * 60 * 1000;
	/** Defines a scheduled time and time period that will occur minute by minute (!NOT ASAP). */
	public static final long MINUTE_BY_MINUTE_RECURRING=60 * 1000;

	/** Defines a scheduled time and time period that will occur daily for evermore (except with a start and/or end date). */
	public static final JobPeriod DAILY=new JobPeriod(null, null, DAILY_RECURRING);
	/** Defines a scheduled time and time period that will occur hourly for evermore (except with a start and/or end date). */
	public static final JobPeriod HOURLY=new JobPeriod(null, null, HOURLY_RECURRING);
	/** Defines a scheduled time and time period that will occur minute by minute for evermore (except with a start and/or end date). */
	public static final JobPeriod MINUTE_BY_MINUTE=new JobPeriod(null, null, MINUTE_BY_MINUTE_RECURRING);
	/** Defines a scheduled time and time period that will occur as soon as possible. */
	public static final JobPeriod ASAP=new JobPeriod();

	/** Constant defining the number of milliseconds in a minute. Calculated 1*60*1000 (i.e. 1 minute times 60 (seconds) time 1000 (milliseconds) */
	private static final int MILLISECONDS_PER_MINUTE=1 * 60 * 1000;
	/** Constant defining the number of milliseconds in an hour. Calculated 1*60*60*1000 (i.e. 1 hour times 60 (minutes) times 60 (seconds) time 1000 (milliseconds) */
	private static final int MILLISECONDS_PER_HOUR=1 * 60 * 60 * 1000;
	/** Constant defining the number of milliseconds in a day. Calculated 1*24*60*60*1000 (i.e. 1 day times 24 (hours) times 60 (minutes) times 60 (seconds) time 1000 (milliseconds) */
	private static final int MILLISECONDS_PER_DAY=1 * 24 * 60 * 60 * 1000;

	/**  The start date defines the earliest date from which the job can run. */
	private Date startDate;

	/** The end date defines the latest date from which the job can run. Once this date has expired execution of job will not continue. */
	private Date endDate;

	/** The recurring field defines the time interval in which the job will recur. This time interval is represented in milliseconds.  */
	private long recurring;

  /**
   * Constructor for a JobPeriod that can be executed now or sometime in future.
   * Start and end date are null and recurring is -1, i.e. it behaves exactly as JobPeriod#ASAP.
   */
	public JobPeriod(){
		// A recurring value of -1 means no repetition, which is also what ASAP uses.
		this(null,null,-1);
	}

	/**
	 * Constructor for a scheduled job and represents the job's start date.
	 *
	 * @param  startDate  the date that the job can be run and start
	 */
	public JobPeriod(Date startDate) {
		this(startDate,null,-1);
	}

	/**
	 * Constructor for a scheduled job that has both a start and an end date.
	 *
	 * @param  startDate  the date that the job can start to run
	 * @param  endDate    the date that the job can run until
	 */
	public JobPeriod(Date startDate, Date endDate) {
		this(startDate,endDate,-1);
	}

	/**
	 * Constructor accepts start and end date and the recurring interval.
	 *
	 * @param  startDate  the date that the job can be run from
	 * @param  endDate    the date after the job can run
	 * @param  recurring  defines the time interval in milliseconds
	 * @throws IllegalArgumentException if the end date is before the start date
	 */
	public JobPeriod(Date startDate, Date endDate, long recurring) {
		// check dates
		if(endDate != null && startDate != null && endDate.before(startDate))
			throw new IllegalArgumentException("The end date is before the start date");

		// Only the order of the dates is checked, and only when both are present; recurring is
		// stored without any check.
		this.startDate = startDate;
		this.endDate = endDate;
		// Any negative value is stored unchanged, not normalised to -1.
		this.recurring = recurring;
	}

	/**
	 * Constructor accepts the recurring interval as days, hours and minutes.
	 * If any of them is negative, the recurring interval is -1.
	 *
	 * @param  startDate  the date that the job can be run from
	 * @param  endDate    the date after the job can run
	 * @param  day      defines the number of days between each time the job will run.
	 * @param  hour     defines the number of hours between each time the job will run.
	 * @param  minute   defines the number of minutes between each time the job will run.
	 */
	public JobPeriod(Date startDate, Date endDate, int day, int hour, int minute) {
			// Casting each factor to long keeps the sum from overflowing int; for example, 1 day 2
			// hours 3 minutes gives 86400000 + 7200000 + 180000 = 93780000 ms.
			this(startDate,endDate,getMilliSeconds(day,hour,minute));
	}

	/**
	 * Returns the start date of this job period as defined in the constructor.
	 *
	 * @return    the start date
	 */
	public Date getStartDate() {
		// Returns the caller's Date object itself, so changes made through it affect this period.
		return this.startDate;
	}

	/**
	 * Returns the date as defined in the constructor when the schedule ceases to run if it is a recurring job.
	 *
	 * @return    the date when the schedule ceases to run
	 */
	public Date getEndDate() {
		return this.endDate;
	}

	/**
	 * Returns the number of milliseconds between recurring job events if it is a recurring job as defined in the constructor.
	 *
	 * @return    the number of milliseconds between recurring job events
	 */
	public long getRecurring() {
		return this.recurring;
	}

	/**
	 * Two JobPeriod instances are the same if all the data members have the same values.
	 *
	 * @param   anObject the object with which to compare
	 * @return  true if two JobPeriod instances are logically equal.
	 *          false otherwise.
	 */
	public boolean equals(Object anObject) {
		// Comparing exact classes keeps equals symmetric, so a subclass instance is never equal to
		// a base instance.
		if (anObject != null && anObject.getClass().equals(this.getClass())) {
			JobPeriod periodObj = (JobPeriod) anObject;

			if (periodObj.recurring == this.recurring &&
					  checkEquality(periodObj.startDate, this.startDate) &&
					  checkEquality(periodObj.endDate, this.endDate)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The hash code for JobPeriod is calculated by XOR'ing the startDate hashcode,
	 * the endDate hashcode, and the recurring long integer.
	 *
	 * @return  The hash code of the JobPeriod object.
	 */
	public int hashCode() {
		// Uses 255 as the hash for a null date, so equal periods with null dates still get equal
		// hashes.
		int startDateHashCode =
			(this.startDate == null)? 255: this.startDate.hashCode();
		int endDateHashCode =
			(this.endDate == null)? 255: this.endDate.hashCode();
		// Folds the high 32 bits into the low ones, the same way Long.hashCode does, so large
		// intervals do not collide just on their low bits.
		return startDateHashCode ^ endDateHashCode
				^ ((int)(this.recurring ^ (this.recurring >> 32)));
	}

	/**
	 * The string representation of the JobPeriod instance is in
	 * a form of "JobPeriod[startDate=<startDate>,recurring=<recurring>,endDate=<endDate>]".
	 *
	 * @return  The string representation of the JobPeriod instance.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("JobPeriod[startDate=<");
		buffer.append(this.startDate);
		buffer.append(">,recurring=<");
		buffer.append(this.recurring);
		buffer.append(">,endDate=<");
		buffer.append(this.endDate);
		buffer.append(">]");
		return buffer.toString();
	}

	/**
	 * Helper method - the objects are equal if:
	 * 1. both are null
	 * 2. objA.equals(objB);
	 * 3. objB.equals(objA);
	 *
	 * @param objA the first instance to be compared
	 * @param objB the second instance to be compared
	 * @return
	 *         true if objA and objB are logically equal
	 *         false otherwise
	 */
	private static boolean checkEquality(Object objA, Object objB) {
		// Checks both directions so the result does not depend on which argument is passed first.
		if ((objA == null && objB == null ) ||
		    (objA != null && objA.equals(objB)) ||
		    (objB != null && objB.equals(objA))) {
			return true;
		}
		return false;
	}

	/**
	 * Small helper method to convert day,hour,min into a long value with represents the number of miliseconds.
	 * If a parameter is invalid (negativ number) then -1 is returned (like other constructors).
	 *
	 * @param day the number of days to be converted into milliseconds
	 * @param hour the number of hours to be converted into milliseconds
	 * @param minute the number of minutes to be converted into milliseconds
	 * @return the number of milliseconds. If either of the inputs is negativ, a -1 is returned.
	 */
  private static long getMilliSeconds(int day, int hour, int minute){
    	// A single negative part turns the whole interval into -1, even when the other parts are
    	// positive.
    	if(day<0||hour<0||minute<0)
    		return -1;

	    // MILLISECONDS_PER_DAY is 86400000, which fits in an int, but multiplying by day in int
	    // arithmetic would overflow past 24 days.
	    return ((long) MILLISECONDS_PER_DAY * day + (long) MILLISECONDS_PER_HOUR*hour + (long) MILLISECONDS_PER_MINUTE*minute);
  }
}

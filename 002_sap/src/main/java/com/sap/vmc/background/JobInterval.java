package com.sap.vmc.background;

/**
 * A class to help determine what type of recurring Job you are defining.
 *
 */
public final class JobInterval {
    /**Run a Job on a monthly basis*/
    public static final JobInterval MONTHLY = new JobInterval(JobInterval.MONTHLY_ID);

    /**Run a Job on a weekly basis*/
    public static final JobInterval WEEKLY = new JobInterval(JobInterval.WEEKLY_ID);

    /**Run a Job on a daily basis*/
    public static final JobInterval DAILY = new JobInterval(JobInterval.DAILY_ID);

    /**Run a Job on an hourly basis*/
    public static final JobInterval HOURLY = new JobInterval(JobInterval.HOURLY_ID);

    /**Defines the interval that occurs monthly*/
    public static final String MONTHLY_DESCRIPTION = "Monthly Interval";

    /**Defines the interval that occurs weekly*/
    public static final String WEEKLY_DESCRIPTION = "Weekly Interval";

    /**Defines the interval that occurs daily*/
    public static final String DAILY_DESCRIPTION = "Daily Interval";

    /**Defines the interval that occurs hourly*/
    public static final String HOURLY_DESCRIPTION = "Hourly Interval";

    //ID Constants
    private static final int MONTHLY_ID = 0;
    /**
     * The constructor is private, so only these four ids can exist and toString never reaches the
     * null fallback for an instance.
     */
    private static final int WEEKLY_ID = 1;
    private static final int DAILY_ID = 2;
    private static final int HOURLY_ID = 3;

    /**
     * The constructor always overwrites this -1.
     */
    private int interval = -1;

    /**Private constructor for the JobInterval*/
    private JobInterval(int interval){
        this.interval = interval;
    }

    /**
    * Returns the value of the intervals
    * @return String:
    *               A String description of the interval.
    */
    public String toString(){
        String result = null;

        // An id outside 0 to 3 would match no case and leave the result null.
        switch(interval){
            case MONTHLY_ID:
              result = MONTHLY_DESCRIPTION;
            break;
            case WEEKLY_ID:
               result = WEEKLY_DESCRIPTION;
            break;
            case DAILY_ID:
               result = DAILY_DESCRIPTION;
            break;
            case HOURLY_ID:
               result = HOURLY_DESCRIPTION;
            break;
        }
        return result;
    }
}

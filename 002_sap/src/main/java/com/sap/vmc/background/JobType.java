package com.sap.vmc.background;

/**
 * Defines the type of job that is being run, either a Time or an Event based
 *
 */
public class JobType {
    /**Run an event based Job */
    public static final JobType EVENT_JOB = new JobType(JobType.EVENT_JOB_ID);

    /**Run a time based Job */
    public static final JobType TIME_JOB = new JobType(1);

    /**Defines the event Job type */
    public static final String EVENT_JOB_DESCRIPTION = "Event Job Type";

    /**Defines the time Job Type */
    public static final String TIME_JOB_DESCRIPTION = "Time Job Type";

    //ID Constants
    private static final int EVENT_JOB_ID = 0;

    /**
     * Set only to 0 or 1 through the two constants, because the constructor is private.
     */
    private int type;

    /**Private constructor for the JobType*/
    private JobType(int type){
        this.type = type;
    }

    /**
    * Returns the value of the description of Job Type
    * @return String:
    *               A String value of the Job Type
    */
    public String toString(){
        // Any id other than EVENT_JOB_ID is treated as the time type.
        if(type==EVENT_JOB_ID)
          return EVENT_JOB_DESCRIPTION;
        else
          return TIME_JOB_DESCRIPTION;
    }

    /**
     * The <code>equals</code> objects are equals if they are the same class,
     * and the inner type fields are the same.
     *
     * @param obj   The object with which to compare this JobType
     * @return      true if the obj is the same as this JbType.
     *              false otherwise.
     */
    public boolean equals(Object obj) {
        // Checking the exact class keeps equals consistent with hashCode, which returns the type
        // id.
        if (obj != null && obj.getClass().equals(this.getClass())) {
            JobType jobType = (JobType)obj;
            return (jobType.type == type);
        }
        return false;
    }

    /**
     * Returns the Hash code for this JobType. The job type is an int,
     * so the return of the hashcode method is the same value.
     *
     * @return int The hashable integer for this JobType.
     */
    public int hashCode() {
        // The ids 0 and 1 are distinct, so the two constants never share a hash.
        return this.type;
    }
}

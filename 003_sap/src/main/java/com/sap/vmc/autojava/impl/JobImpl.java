/*
 * Holds a named job as an ordered list of step descriptors plus a JobPeriod that gives a start
 * date, an end date and a recurrence interval. Steps can be added by class name, by Class (reduced
 * to its name) or as ready descriptors, and every overload ends in the same list. The nested
 * descriptor keeps the class name and optional Properties. The date and recurrence setters replace
 * the whole period with a new JobPeriod built from the current one, and reject a start after the
 * end or an end before the start. Equality compares name, period and steps.
 */
package com.sap.vmc.autojava.impl;

import com.sap.vmc.autojava.Job;
import com.sap.vmc.autojava.JobPeriod;
import com.sap.vmc.autojava.JobStepInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class JobImpl implements Job, Serializable {

    private String name;
    /**
     * Step descriptors in the order they were added; both accessors return them in this order, and
     * duplicates are kept.
     */
    private ArrayList steps;
    /**
     * Starts as JobPeriod.ASAP, and setJobPeriod maps null back to ASAP, so the setters below read
     * period without a null check.
     */
    private JobPeriod period = JobPeriod.ASAP;

    public JobImpl(String name) {
        if (name == null) {
            throw new NullPointerException("The \"name\" parameter is null");
        }
        this.name = name;
        this.steps = new ArrayList();
    }

    public String getName() {
        return name;
    }

    public void addJobStep(String className) {
        addJobStep(className, null);
    }

    public void addJobStep(String className, Properties props) {
        if (className == null) {
            throw new NullPointerException("The parameter \"className\" is null");
        }
        addJobStep(new JobStepInfoImpl(className, props));
    }

    public void addJobStep(Class clazz) {
        addJobStep(clazz, null);
    }

    public void addJobStep(Class clazz, Properties props) {
        if (clazz == null) {
            throw new NullPointerException("The parameter \"clazz\" is null");
        }
        addJobStep(new JobStepInfoImpl(clazz.getName(), props));
    }

    /**
     * Every other addJobStep overload funnels into this one, so this is the only place the list
     * grows.
     */
    public void addJobStep(JobStepInfo step) {
        if (step == null) {
            throw new NullPointerException("The \"parameter\" step is null");
        }
        steps.add(step);
    }

    public Iterator getJobStepInfoIterator() {
        return steps.iterator();
    }

    public List getJobStepInfo() {
        // Read-only view over the live list: steps added later show up in it, but callers cannot
        // add or remove through it.
        return Collections.unmodifiableList(steps);
    }

    public Date getStartDate() {
        return period == null ? null : period.getStartDate();
    }

    public long getRecurring() {
        return period == null ? -1 : period.getRecurring();
    }

    public Date getEndDate() {
        return period == null ? null : period.getEndDate();
    }

    public JobPeriod getJobPeriod() {
        return period;
    }

    /**
     * A null start date skips the check and is always accepted; a start later than the current end
     * date throws and leaves the period unchanged.
     */
    public void setStartDate(Date startDate) {
        if (startDate != null && period.getEndDate() != null && startDate.after(period.getEndDate())) {
            throw new IllegalArgumentException("The start date is after the end date");
        }
        period = new JobPeriod(startDate, period.getEndDate(), period.getRecurring());
    }

    public void setRecurring(long recurring) {
        period = new JobPeriod(period.getStartDate(), period.getEndDate(), recurring);
    }

    public void setEndDate(Date endDate) {
        if (endDate != null && period.getStartDate() != null && endDate.before(period.getStartDate())) {
            throw new IllegalArgumentException("The end date is before the start date");
        }
        period = new JobPeriod(period.getStartDate(), endDate, period.getRecurring());
    }

    public void setJobPeriod(JobPeriod period) {
        this.period = period == null ? JobPeriod.ASAP : period;
    }

    /**
     * Leaves out the name; jobs that are equal share period and steps, so they still get equal
     * hash codes.
     */
    public int hashCode() {
        return period.hashCode() ^ steps.hashCode();
    }

    public boolean equals(Object anObject) {
        if (anObject != null && anObject instanceof Job) {
            Job job = (Job)anObject;
            // Accepts any Job implementation; the step lists are compared element by element
            // through List.equals, which uses the descriptor equals below.
            if (job.getName().equals(name) && period.equals(job.getJobPeriod()) && job.getJobStepInfo().equals(steps)) {
                return true;
            }
        }
        return false;
    }

    private static class JobStepInfoImpl implements JobStepInfo, Serializable {

        String step;
        Properties props;

        JobStepInfoImpl(String step, Properties props) {
            this.step = step;
            this.props = props;
        }

        public String getJobStep() {
            return step;
        }

        public Properties getJobStepProperties() {
            return props;
        }

        public int hashCode() {
            // A step without Properties uses the constant 0xff in place of the table's hash before
            // combining it with the class name hash.
            int argsHashCode = props == null ? 0xff : props.hashCode();
            return argsHashCode ^ step.hashCode();
        }

        public boolean equals(Object anObject) {
            if (anObject != null && anObject instanceof JobStepInfo) {
                JobStepInfo info = (JobStepInfo)anObject;
                Properties tmpProps = info.getJobStepProperties();
                // Equal when the class names match and the property sets are either both null or
                // both present and equal; a null on only one side is unequal.
                if(step.equals(info.getJobStep()) && (props == null && tmpProps == null || (tmpProps != null && tmpProps.equals(props)))) {
                    return true;
                }
            }
            return false;
        }
    }
}

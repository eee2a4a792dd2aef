package com.sap.vmc.cache.impl.config;

import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.core.ElementConfigurationInfo;
import com.sap.vmc.cache.core.EvictionPeriod;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;

import java.io.Serializable;

/**
 *
 *	Implementation of the ElementConfiguration interface
 *
 */
public class ElementConfigurationImpl implements ElementConfiguration, Serializable
{

    /**
     * Each of the three values uses -1 to mean "not set"; the element carries no such limit then.
     */
    MutableLong timeToLive = new MutableLong(-1);
    MutableLong absEvictionTime = new MutableLong(-1);
    MutableLong period = new MutableLong(-1);

    /**
     * Construct an ElementConfigurationImpl with default values
     */
    public ElementConfigurationImpl()
    {
        initDefault();
    }

    /**
     * Create an object by specifying Time to Live and Absolute Eviction Time
     *
     * @param timeToLive  	Time to Live. Use -1 to have no Time To Live parameter.
     * 	        	Otherwise a non negative number of milli seconds should be specified.
     * @param absEvictionTime   Absolute Eviction Time. Use -1 to have no Absolute Eviction Time parameter.
     * 	        	Otherwise a absolute time number the number of milli seconds
     *          	since 1st January, 1970 should be specified.
     * @param period	The eviction period. Use null to have no eviction period
     */
    public ElementConfigurationImpl(long timeToLive, long absEvictionTime, EvictionPeriod period)
    {
        setTimeToLive(timeToLive);
        setAbsEvictionTime(absEvictionTime,period);
    }
    /**
     * Create an object by specifying ElementConfigurationInfo
     *
     * @param elmConf  	The instance of ElementConfigurationInfo from which we would like
	 * 		to create an ElementConfiguration. This parameter should not be null.
     */
    public ElementConfigurationImpl(ElementConfigurationInfo elmConf)
    {
		// Fails early, before any field is written, so no half-copied object can exist.
		if (elmConf == null)
			throw new NullPointerException("The parameter \"elmConf\" is null");

		this.absEvictionTime.set(elmConf.getAbsEvictionTime());
		this.timeToLive.set(elmConf.getTimeToLive());
		// A null eviction period is stored as -1, the same value getEvictionPeriod turns back into
		// null.
		this.period.set(elmConf.getEvictionPeriod() == null ? -1 : elmConf.getEvictionPeriod().getMilliSeconds());
    }


    /**
     * Set the Time to Live
     *
     * @param interval  	Time to Live. Use -1 to have no Time To Live parameter.
     * 	        	Otherwise a non negative number of milli seconds should be specified.
     */
    public void setTimeToLive(long interval)
    {
		timeToLive.set(interval);
    }

    /**
     * Set the Absolute Eviction Time
     *
     * @param time   Absolute Eviction Time. Use -1 to have no Absolute Eviction Time parameter.
     * 	        	Otherwise a absolute time number the number of milli seconds
     *          	since 1st January, 1970 should be specified.
     */
    public void setAbsEvictionTime(long time)
    {
		absEvictionTime.set(time);
    }

    /**
     * Set the Absolute Eviction Time and time period between two eviction dates
     *
     * @param time   Absolute Eviction Time. Use -1 to have no Absolute Eviction Time parameter.
     * 	        	Otherwise a absolute time number the number of milli seconds
     *          	since 1st January, 1970 should be specified.
     * @param period the period of eviction. This should be null to specify no eviction period
     */
    public void setAbsEvictionTime(long time, EvictionPeriod period)
    {
		absEvictionTime.set(time);
		// Both values are written together, so a null period here clears any period set earlier.
		this.period.set( period == null ? -1 : period.getMilliSeconds());
    }

    /**
     * Set the Absolute Eviction Time and time period between two eviction dates
     *
     * @param time   Absolute Eviction Time. Use -1 to have no Absolute Eviction Time parameter.
     * 	        	Otherwise a absolute time number the number of milli seconds
     *          	since 1st January, 1970 should be specified.
     * @param day the number of days in the eviction period
     * @param hour the number of hours in the eviction period
     * @param minute the number of minutes in the eviction period
     */
    public void setAbsEvictionTime(long time, int day, int hour, int minute)
    {
		setAbsEvictionTime(time, new EvictionPeriod(day, hour, minute));
    }

    /**
     * Set the period of eviction. Two consecutive evictions are separated with as many
     * milliseconds as specified in period
     * @param period the period of eviction. This should be null to specify no eviction period
     */
    public void setEvictionPeriod(EvictionPeriod period)
    {
		this.period.set( period == null ? -1 : period.getMilliSeconds());
    }

    /**
     * Get the Time to Live
     *
     * @return  the Time to Live. -1 means that there isn't a Time to Live parameter.
     *          Otherwise it denotes the number of milli seconds.
     */
    public long getTimeToLive()
    {
		return timeToLive.get();
    }

    /**
     * Get the Absolute Eviction Time
     *
     * @return the Absolute Eviction Time. -1 means that there isn't a Absolute Eviction Time parameter.
     *         Otherwise it denotes the number of milli seconds.
     */
    public long getAbsEvictionTime()
    {
		return absEvictionTime.get();
    }

     /**
     * Get the period of eviction.
     *
     * @return the eviction period
     */
    public EvictionPeriod getEvictionPeriod()
    {
		// A new EvictionPeriod is built from the stored milliseconds on every call, so changing
		// the returned object leaves this configuration as it is.
		return this.period.get() == -1 ? null : new EvictionPeriod(this.period.get());
    }
    
    /**
     * Any ElementConfiguration can be equal to this one, because only its three getter values are
     * compared.
     */
    public boolean equals(Object anObject)
    {
		if ( (anObject == null) || (!(anObject instanceof ElementConfiguration)) )
			return false;
	
		ElementConfiguration elmConf = (ElementConfiguration)anObject; 
		if ( (elmConf.getTimeToLive() == this.timeToLive.get()) &&
			(elmConf.getAbsEvictionTime() ==  this.absEvictionTime.get()) )
		{
			// Two missing periods count as equal; a missing period and a present one never do.
			if((elmConf.getEvictionPeriod() == null) && (this.getEvictionPeriod() == null))
			{
				return true;
			}
			
			if(elmConf.getEvictionPeriod() != null)
			{
				return elmConf.getEvictionPeriod().equals(this.getEvictionPeriod());
			}
			else{
				return false;
			}
		}
		else
			return false;
    }
    
	public int hashCode() 
	{
		// The three longs are XORed and then cut to int, so only the low 32 bits take part. With
		// every value unset the hash is -1 ^ -1 ^ -1 = -1.
		return (int) (this.period.get() ^ this.timeToLive.get() ^ this.absEvictionTime.get());
	}

	public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ElementConfigurationImpl [");
        // No separator is written before "period", so this field runs straight into the one before
        // it in the output.
        buffer.append("absEvictionTime="   + getAbsEvictionTime());
        buffer.append("period="   + getEvictionPeriod());
        buffer.append(", timeToLive="   + getTimeToLive());
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Gives the same "not set" values as the field initialisers, so a default object has no limit
     * of any kind.
     */
    private void initDefault()
    {
		timeToLive.set(-1);
		absEvictionTime.set(-1);
		this.period.set(-1);
    }
}

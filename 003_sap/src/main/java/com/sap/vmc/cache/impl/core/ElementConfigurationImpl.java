package com.sap.vmc.cache.impl.core;

import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.core.ElementConfigurationInfo;
import com.sap.vmc.cache.core.EvictionPeriod;
import com.sap.vmc.cache.impl.config.ConfigurationStore;

import java.io.Serializable;

/**
 * The ElementConfigurationImpl class implements the operations available
 * for <code>ElementConfiguration</code> objects.
 */
public class ElementConfigurationImpl 
	implements ElementConfiguration, Serializable {
	
	/**
	 * Seconds; -1 (set by initDefault) is the default, which the getter's doc describes as never
	 * evict.
	 */
	private long timeToLive;
	private long absEvictionTime;
	private EvictionPeriod period;
	private String region;
	private String group;
	/**
	 * Transient, so it is null after deserialization even if region and group survive, and the
	 * setters then skip reporting updates.
	 */
	private transient ConfigurationStore configStore;
	
	/**
	 * Create an instance with default values.
	 */
	public ElementConfigurationImpl() {
		// Region and group stay null, so the setters never report to a configuration store.
		initDefault();
	}
	
	/**
	 * Create an instance with default values, assigning
	 * a region and group name to it.
	 * 
	 * This constructor is dedicated to the region configuration
	 * group, and therefore the parameters must *not* be null.
	 * 
	 * @param region region name
	 * @param group group name
	 */
	public ElementConfigurationImpl(String region, String group) {
		// No configStore is set here, so later setter calls do not report updates to a store.
		this.region = region;
		this.group = group;
		// Runs after the names are assigned because initDefault only touches the three eviction
		// fields and leaves region and group alone.
		initDefault();
	}
	
	/**
	 * Create an instance according to the values of the parameters.
	 * 
	 * @param timeToLive time after which an element in a default cache
	 * region is evicted (in seconds)
	 * @param absEvictionTime time after which an element in a default cache
	 * region is evicted; the time is relative to the point when
	 * the element is entered in the cache (in seconds)
	 * @param period eviction period
	 */
	public ElementConfigurationImpl(
		 long timeToLive,
		 long absEvictionTime,
		 EvictionPeriod period) {
		 	
		// Region and group are still null at this point, so neither setter reports an update.
		setTimeToLive(timeToLive);
		setAbsEvictionTime(absEvictionTime, period);
	}
	
	/**
	 * Create an instance according to the values of the parameters.
	 * 
	 * @param elmConf configuration info
	 *
	 * @throws NullPointerException if the parameter "elmConf" is null
	 */
	public ElementConfigurationImpl(ElementConfigurationInfo elmConf) {
		if(elmConf == null) {
            throw new NullPointerException("The parameter \"elmConf\" is null");
        }

		// Fields are copied straight from the info object, bypassing the setters, so nothing is
		// reported and initDefault is never run.
		absEvictionTime = elmConf.getAbsEvictionTime();
		timeToLive = elmConf.getTimeToLive();
		period = elmConf.getEvictionPeriod();
	}

	/**
	 * Create an instance with default values, specifying configuration store, region name
	 * and group name; updates will be reported to the configuration store
	 * 
	 * @param configStore configuration store
	 * @param region region name
	 * @param group group name
	 */
	public ElementConfigurationImpl(
		ConfigurationStore configStore,
		String region,
		String group) {
			
		if(region == null) {
            throw new NullPointerException("The parameter \"region\" is null");
        }

        if(group == null) {
            throw new NullPointerException("The parameter \"group\" is null");
        }

		// configStore may be null; only region and group are checked, and setters report only
		// when the store is set.
		this.configStore = configStore;
		this.region = region;
		this.group = group;
		initDefault();
	}

	/**
	 * Create an instance according to the values of the parameters, 
	 * specifying configuration store, region name
	 * and group name.
	 * 
	 * @param configStore configuration store
	 * @param region region name
	 * @param group group name
	 * @param elmConf configuration info
	 * 
	 * @throws NullPointerException if the parameter "elmConf" is null
	 */
	public ElementConfigurationImpl(
		ConfigurationStore configStore,
		String region,
		String group,
		ElementConfigurationInfo elmConf) {

		// Delegating first validates region and group and applies the defaults, which the copied
		// values below then overwrite.
		this(configStore, region, group);

		// This check comes after the delegated constructor has already run, so a null elmConf
		// still throws, but only once the defaults are set.
		if(elmConf == null) {
            throw new NullPointerException("The parameter \"elmConf\" is null");
        }

		// Direct field writes, not setters, so constructing the object sends no update to the
		// store.
		absEvictionTime = elmConf.getAbsEvictionTime();
		timeToLive = elmConf.getTimeToLive();
		period = elmConf.getEvictionPeriod();
	}

	/**
	 * Set the default time-to-live interval.
	 * 
	 * <p>
	 * After the time-to-live interval has expired, an element
	 * in the cache may be evicted.
	 * 
	 * @param interval static eviction time (in seconds)
	 * @component public
	 */
	public void setTimeToLive(long interval) {
		timeToLive = interval;
		
		// Reporting happens only when both names and the store are set, which in practice means
		// one of the store-aware constructors was used.
		if(region != null && group != null && configStore != null) {
			// Passes this object, not a copy, so the store sees later changes to its fields too.
			configStore.updateGroupConfiguration(region, group, this);
		}		
	}
	
	/**
	 * Set the default value for the absolute eviction time.
	 * 
	 * <p>
	 * After the absolute eviction time has expired, 
	 * an element will be evicted.
	 * The absolute eviction time is measured
	 * from the time when the element was added to the cache.
	 * Note that elements may also be removed due to the eviction policy
	 * (see the <code>setEvictionPolicyName</code> method in
	 * the <code>RegionConfiguration</code> interface).
	 * 
	 * @param time absolute eviction time in seconds
	 * @see EvictionPeriod
	 * @component public
	 */
	public void setAbsEvictionTime(long time) {
		absEvictionTime = time;
		
		// Same reporting rule as setTimeToLive: both names and the store must be non-null.
		if(region != null && group != null && configStore != null) {
			configStore.updateGroupConfiguration(region, group, this);
		}
	}
	
	/**
	 * Set the absolute eviction time and the eviction period.
	 * 
	 * <p>
	 * The value for the eviction period
	 * should be higher than the absolute eviction time.
	 * If the absolute eviction time is less than the eviction period,
	 * the elements will be evicted from the cache region
	 * at the absolute eviction time, and the region does not continue
	 * to cache the element up to the point when the eviction period ends.
	 * This may lead to a very high load on the region as a result of 
	 * evictions, because all elements will be evicted at the absolute
	 * eviction time.
	 * 
	 * @param time absolute eviction time in seconds
	 * @param period eviction period
	 * @see #setAbsEvictionTime(long, int, int, int) setAbsEvictionTime
	 * @see EvictionPeriod
	 * @component public
	 */
	public void setAbsEvictionTime(long time, EvictionPeriod period) {
		// Time and period are written together so the store sees both in a single update instead
		// of two.
		absEvictionTime = time;
		this.period = period;
		
		if(region != null && group != null && configStore != null) {
			configStore.updateGroupConfiguration(region, group, this);
		}		
	}
	
	/**
	 * Set the absolute eviction time and the eviction period.
	 * 
	 * <p>
	 * The value for the eviction period
	 * should be higher than the absolute eviction time.
	 * If the absolute eviction time is less than the eviction period,
	 * the elements will be evicted from the cache region
	 * at the absolute eviction time, and the region does not continue
	 * to cache the element up to the point when the eviction period ends.
	 * This may lead to a very high load on the region as a result of 
	 * evictions, because all elements will be evicted at the absolute
	 * eviction time.
	 * 
	 * <p>
	 * Example: With day = 1, hour = 2 and min = 30 the eviction period 
	 * will be set to 1 day 2 hours 30 minutes.
	 * 
	 * @param time absolute eviction time in seconds
	 * @param day eviction period in days
	 * @param hour eviction period in hours
	 * @param min eviction period in minutes
	 * @see #setAbsEvictionTime(long, EvictionPeriod) setAbsEvictionTime
	 * @see EvictionPeriod
	 * @component public
	 */
	public void setAbsEvictionTime(long time, int day, int hour, int min) {
		// Example: (120, 0, 0, 1) sets an absolute eviction time of 120 seconds with a period of 1
		// minute, and sends a single store update.
		setAbsEvictionTime(time, new EvictionPeriod(day, hour, min));
	}		
	
	/**
	 * Set the eviction period.
	 * 
	 * <p>
	 * After the eviction time has expired, the cache region may
	 * decide to start an eviction operation to get rid of elements 
	 * (with the time interval depending on the <code>EvictionPeriod</code>).
	 * For example, if the eviction period
	 * is set to 1 minute and the absolute eviction time is set to 2 minutes,
	 * then each element that has reached an age of 2 minutes (after it was
	 * replicated) will be evicted from the region, or more precisely,
	 * it will not be guaranteed in the next minute that these elements
	 * will still be cached.
	 * 
	 * @param period eviction period
	 * @see #setAbsEvictionTime(long, EvictionPeriod)
	 * @see EvictionPeriod
	 * @component public
	 */
	public void setEvictionPeriod(EvictionPeriod period) {
		this.period = period;
		
		// A null period is accepted here; equals and hashCode both handle a null period.
		if(region != null && group != null && configStore != null) {
			configStore.updateGroupConfiguration(region, group, this);
		}
	}
	
	/**
	 * Get the time to live.
	 * 
	 * <p>
	 * The default value <code>-1</code> means never evict.
	 * 
	 * @return time to live in seconds
	 * @component public
	 */
	public long getTimeToLive() {
		return timeToLive;
	}
	
	/**
	 * Get the default value for the absolute eviction time.
	 * 
	 * @return absolute eviction time in seconds
	 * @component public
	 */	
	public long getAbsEvictionTime() {
		return absEvictionTime;
	}

	/**
	 * Get the eviction period.
	 * 
	 * @return eviction period
	 */	
	public EvictionPeriod getEvictionPeriod() {
		return period;
	}	
	
	public boolean equals(Object anObject) {
		// Exact class match, not instanceof, so a subclass instance is never equal to this class.
		if(anObject == null || !anObject.getClass().equals(getClass())) { 
            return false; 
        }
        
		ElementConfigurationImpl elmConf = (ElementConfigurationImpl)anObject;
		
		// Region, group and store are ignored; two configurations with equal values in different
		// groups compare equal.
		if(elmConf.timeToLive != timeToLive 
			|| elmConf.absEvictionTime != absEvictionTime) { 
            return false; 
        }
		
		if(elmConf.period == null && period == null) {
			return true;
		}
		
		// Reached only when at least one period is non-null; if this one is null, the check on the
		// other's period returns false.
		if(elmConf.period != null) {
			return elmConf.period.equals(period);
		}
		
		return false;
	}
	
	/**
	 * This is used as a key for hashtables.
	 * 
	 * @return hashtable key
	 */
	public int hashCode() {
		int mask1;
				
		if(period == null) {
			// The constant 15 stands in for the hash of a null period so that a null period still
			// mixes into the result.
			mask1 = 15;
		} else {
			mask1 = period.hashCode();
		}
		
		// The XOR is done in long and then truncated to int, so only the low 32 bits of each value
		// count. Example: ttl=-1, abs=-1, null period gives -1^-1=0, then 0^15=15.
		int ret = (int)(timeToLive ^ absEvictionTime ^ mask1);
		
		return ret;
	}

	/**
	 * Returns a string containing a concise, 
	 * human-readable description of the ElementConfigurationImpl object.
	 *
	 * @return a printable representation of the ElementConfigurationImpl object
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("ElementConfigurationImpl [");

		buffer.append("absEvictionTime=").append(getAbsEvictionTime());
		// There is no separator before "period=", so it prints straight after the absolute
		// eviction time value.
		buffer.append("period=").append(getEvictionPeriod());
		buffer.append(", timeToLive=").append(getTimeToLive());
		buffer.append("]");

		return buffer.toString();
	}

	/**
	 * Initialize default values.
	 */
	private void initDefault() {
		// -1 for both times with a null period is the default state that the no-argument and
		// name-based constructors produce.
		timeToLive = -1L;
		absEvictionTime = -1L;
		period = null;
	}
}

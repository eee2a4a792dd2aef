/*
 * Describes one configuration resource: the application, logical name and version held by the
 * superclass, plus a required location URI. Equality and hashing cover the location too, so two
 * infos that differ only in location stay separate entries in the version sets.
 */
package com.sap.vmc.config.persistence;

import com.sap.vmc.config.ConfigInfo;

import java.net.URI;

public class ConfigInfoConfig extends ConfigInfo 
{
  protected URI location;

  public ConfigInfoConfig(String appName, String logicalName, int version,
                          URI location) 
  {
    super(appName, logicalName, version);
    // Rejecting null here lets hashCode and equals call methods on location without checking it
    // first.
    if (location == null) throw new NullPointerException("location");
    this.location = location;
  }


  public URI getLocation() 
  {
    return location;
  }
    


  public int hashCode() 
  {
    return super.hashCode() ^ location.hashCode();
  }
    
  
  public boolean equals(Object o) 
  {
    ConfigInfoConfig  c;
    
    if (o == null) return false;
    if (o == this) return true;
    if (o instanceof ConfigInfoConfig) {
      c = (ConfigInfoConfig) o;
      return super.equals(c) && (location.equals(c.location));
    } else {
      return false;
    }
  }

  /**
   * Hilfsroutine fuer toString().
   */
  protected String fieldsToString() 
  {
    return super.fieldsToString() + ", " + "location=<" + location + ">";
  }
    
    
  /**
   * Erzeugt eine textuelle Repraesentation der Objektes
   *
   * @return Die textuelle Repraesentation
   */
  public String toString() 
  {
    return "ConfigInfoConfig [" + fieldsToString() + "]";
  }
 }

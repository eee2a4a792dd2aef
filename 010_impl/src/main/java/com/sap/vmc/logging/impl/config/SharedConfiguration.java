package com.sap.vmc.logging.impl.config;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.logical.Filter;
import com.sap.vmc.logging.impl.logical.LogicalLog;
import com.sap.vmc.logging.impl.physical.PhysicalLog;
import com.sap.vmc.logging.impl.physical.PhysicalLogArchiver;
import com.sap.vmc.logging.impl.physical.text.Formatter;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Representation of shared logging service configuration.
 */
public class SharedConfiguration implements Serializable, ResourceKeys {
  /** Configuration of the Logging Service. */
  private Configuration configuration;
  /** Report path of shared configuration. */
  private String path;

  /** Mapping from logical log name to the instance of logical log configuration. */
  private HashMap logicalLogConfigs;
  /** Mapping from logical log name to the instance of logical log. */
  private HashMap logicalLogs;

  /** Mapping from formatter name to formatter configuration instance. */
  private HashMap formatterConfigs;

  /** Mapping from filter name to filter configuration instance. */
  private HashMap filterConfigs;
  /** Mapping from archiver name to archiver configuration instance. */
  private HashMap archiverConfigs;

  /** Mapping from formatter name to formatter instance. */
  private HashMap formatters;
  /** Mapping from filter name to filter instance. */
  private HashMap filters;
  /** Mapping from archiver name to archiver instance. */
  private HashMap archivers;

  /** Mapping from physical log name to physical log configuration instance. */
  private HashMap physicalLogConfigs;
  /** Mapping from physical log name to physical log instance. */
  private HashMap physicalLogs;
  /** Mapping from writer name to writer index. */
  private HashMap physicalLogWriterIndexes;
  /** Configurations of physical log writers referenced by index field. */
  private PhysicalLogWriterConfiguration[] physicalLogWriterConfigs;

  /**
   * Construct Shared Configuration instance.
   * Load logical log configurations and generate logical logs.
   *
   * @param configuration    Configuration of the Logging Service.
   * @param path             Report path of shared configuration.
   *
   * @throws WrongConfigException if the configuration is wrong.
   */
  public SharedConfiguration(Configuration configuration, String path) throws WrongConfigException {
    this.configuration = configuration;
    this.path = path;

    this.logicalLogConfigs = new HashMap();
    this.logicalLogs = new HashMap();

    this.formatterConfigs = new HashMap();
    this.filterConfigs = new HashMap();
    this.archiverConfigs = new HashMap();

    this.formatters = new HashMap();
    this.filters = new HashMap();
    this.archivers = new HashMap();

    this.physicalLogConfigs = new HashMap();
    this.physicalLogs = new HashMap();
    this.physicalLogWriterIndexes = new HashMap();

    generateSharedConfiguration();
  }

  /**
   * Get configuration of the Logging Service.
   *
   * @return Configuration of the Logging Service.
   */
  public Configuration getConfiguration() {
    return this.configuration;
  }

  /**
   * Get report path of shared configuration.
   *
   * @return Report path of shared configuration.
   */
  public String getPath() {
    return this.path;
  }

  /**
   * Get the instance of formatter configuration for given name.
   *
   * @param name    Formatter name.
   *
   * @return Formatter configuration instance.
   */
  public FormatterConfiguration getFormatterConfiguration(String name) {
    return (FormatterConfiguration) this.formatterConfigs.get(name);
  }

  /**
   * Get the instance of formatter for given name.
   *
   * @param name    Formatter name.
   *
   * @return Formatter instance.
   */
  public Formatter getFormatter(String name) {
    return (Formatter) this.formatters.get(name);
  }

  /**
   * Get the instance of filter configuration for given name.
   *
   * @param name    Filter name.
   *
   * @return Filter configuration instance.
   */
  public FilterConfiguration getFilterConfiguration(String name) {
    return (FilterConfiguration) this.filterConfigs.get(name);
  }

  /**
   * Get the instance of filter for given name.
   *
   * @param name    Filter name.
   *
   * @return Filter instance.
   */
  public Filter getFilter(String name) {
    return (Filter) this.filters.get(name);
  }

  /**
   * Get the instance of archiver configuration for given name.
   *
   * @param name    Archiver name.
   *
   * @return Physical log archiver configuration instance.
   */
  public PhysicalLogArchiverConfiguration getArchiverConfiguration(String name) {
    return (PhysicalLogArchiverConfiguration) this.archiverConfigs.get(name);
  }

  /**
   * Get the instance of archiver for given name.
   *
   * @param name    Archiver name.
   *
   * @return Physical log archiver instance.
   */
  public PhysicalLogArchiver getArchiver(String name) {
    return (PhysicalLogArchiver) this.archivers.get(name);
  }

  /**
   * Get the instance of logical log configuration for given name.
   *
   * @param name    Logical log name.
   *
   * @return Logical log configuration instance.
   */
  public LogicalLogConfiguration getLogicalLogConfiguration(String name) {
    return (LogicalLogConfiguration) this.logicalLogConfigs.get(name);
  }

  /**
   * Get logical log configuration list.
   *
   * @return Logical log configuration list.
   */
  public LogicalLogConfiguration[] getLogicalLogConfigurations() {
    // The order follows the HashMap iteration order, so it is neither sorted nor the order in the
    // configuration.
    LogicalLogConfiguration[] configurations = new LogicalLogConfiguration[this.logicalLogConfigs.size()];
    Iterator entries = this.logicalLogConfigs.entrySet().iterator();
    int index = 0;
    while (entries.hasNext()) {
      Map.Entry entry = (Map.Entry) entries.next();
      configurations[index] = (LogicalLogConfiguration) entry.getValue();
      index++;
    }
    return configurations;
  }

  /**
   * Get the instance of logical log for given name.
   *
   * @param name    Logical log name.
   *
   * @return Logical log instance.
   */
  public LogicalLog getLogicalLog(String name) {
    return (LogicalLog) this.logicalLogs.get(name);
  }

  /**
   * Get the instance of physical log configuration for given name.
   *
   * @param name    Physical log name.
   *
   * @return Physical log configuration instance.
   */
  public PhysicalLogConfiguration getPhysicalLogConfiguration(String name) {
    return (PhysicalLogConfiguration) this.physicalLogConfigs.get(name);
  }

  /**
   * Get the instance of physical log for given name.
   *
   * @param name    Physical log name.
   *
   * @return Physical log instance.
   */
  public PhysicalLog getPhysicalLog(String name) {
    return (PhysicalLog) this.physicalLogs.get(name);
  }

  /**
   * Get the index of physical log writer for given name.
   *
   * @param name    Log writer name.
   *
   * @return Log writer configuration index or -1 if there is no such log writer.
   */
  public int getPhysicalLogWriterIndex(String name) {
    Integer index = (Integer) this.physicalLogWriterIndexes.get(name);
    return (index == null ? -1 : index.intValue());
  }

  /**
   * Get the count of physical log writers.
   *
   * @return Log writer count.
   */
  public int getPhysicalLogWriterCount() {
    return this.physicalLogWriterIndexes.size();
  }

  /**
   * Get log writer configuration for given index.
   *
   * @param index   Log writer configuration index.
   *
   * @return Physical log writer configuration instance or null if
   *         there is no such log writer.
   */
  public PhysicalLogWriterConfiguration getPhysicalLogWriterConfiguration(int index) {
    // Returns null for a negative index or one past the end, including the -1 that
    // getPhysicalLogWriterIndex returns for an unknown name.
    if (index >= 0 && index < this.physicalLogWriterConfigs.length) {
      return this.physicalLogWriterConfigs[index];
    }
    return null;
  }

  /**
   * Generate shared configuration reading shared configuration nodes.
   *
   * @throws WrongConfigException if the configuration is wrong.
   */
  private void generateSharedConfiguration() throws WrongConfigException {

    ConfigNode root = configuration.getConfigNode(this.path);

    try {

      // physical log writers

      {
        // Writers are read first, and each name is mapped to its position in the array so later
        // configurations can look writers up by index.
        ConfigNode[] writerCNs = ( root.findConfiguration("Writer") ).getChildNodes();
        this.physicalLogWriterConfigs = new PhysicalLogWriterConfiguration[writerCNs.length];
        for (int i = 0; i < writerCNs.length; i++) {
          String name = writerCNs[i].getName();
          // A duplicate writer name overwrites the earlier index, so the count returned by
          // getPhysicalLogWriterCount can be smaller than the array length.
          this.physicalLogWriterIndexes.put(name, new Integer(i));
          this.physicalLogWriterConfigs[i] =
              new PhysicalLogWriterConfiguration(this, name, i, writerCNs[i]);
        }
      }

    } catch (NullPointerException ex) {
      throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX14"));
    }
    try {

      // filters
      {
        // Filters, archivers and formatters are built before physical and logical logs, which are
        // constructed with this instance and may look them up by name.
        ConfigNode[] filterCNs = ( root.findConfiguration("Filter") ).getChildNodes();
        for (int i = 0; i < filterCNs.length; i++) {
          String name = filterCNs[i].getName();
          FilterConfiguration fc = new FilterConfiguration(this, name, filterCNs[i]);
          this.filterConfigs.put(name, fc);
          Filter f = generateFilter(fc);
          // A class that fails to load or configure is logged and left out, so getFilter returns
          // null for that name while its configuration is still kept.
          if ( f != null ) {
            this.filters.put(name, f);
          }
        }
      }

      // archivers
      {
        ConfigNode[] archiverCNs = ( root.findConfiguration("Archiver") ).getChildNodes();
        for (int i = 0; i < archiverCNs.length; i++) {
          String name = archiverCNs[i].getName();
          PhysicalLogArchiverConfiguration ac = new PhysicalLogArchiverConfiguration(this, name, archiverCNs[i]);
          this.archiverConfigs.put(name, ac);
          PhysicalLogArchiver a = generateArchiver(ac);
          if ( a != null ) {
            this.archivers.put(name, a);
          }
        }
      }

      // formatters
      {
        ConfigNode[] formatterCNs = ( root.findConfiguration("Formatter") ).getChildNodes();
        for (int i = 0; i < formatterCNs.length; i++) {
          String name = formatterCNs[i].getName();
          FormatterConfiguration fc = new FormatterConfiguration(this, name, formatterCNs[i]);
          this.formatterConfigs.put(name, fc);
          Formatter f = generateFormatter(fc);
          if ( f != null ) {
            this.formatters.put(name, f);
          }
        }
      }

      // physical logs
      {
        ConfigNode[] physLogCNs = ( root.findConfiguration("PhysicalLogs") ).getChildNodes();
        for (int i = 0; i < physLogCNs.length; i++) {
          String name = physLogCNs[i].getName();
          PhysicalLogConfiguration pc = new PhysicalLogConfiguration(this, name, physLogCNs[i]);
          this.physicalLogConfigs.put(name, pc);
          // A physical log is created for every configuration node, with no check for null as
          // there is for filters and archivers.
          this.physicalLogs.put(name, new PhysicalLog(pc));
        }
      }

      // logical logs, sorted by name length
      {
        ConfigNode[] logicalLogCNs = ( root.findConfiguration("LogicalLogs") ).getChildNodes();
        // Nodes are sorted by the length of their node name, shortest first, so shorter names are
        // registered before the longer names that may extend them; nodes of equal length keep
        // their order because the sort is stable.
        Arrays.sort(logicalLogCNs, new Comparator() {
              public int compare(Object o1, Object o2) {
                ConfigNode cn1 = (ConfigNode) o1;
                ConfigNode cn2 = (ConfigNode) o2;
                return (cn1.getName().length() - cn2.getName().length());
              }
            });
        for (int i = 0; i < logicalLogCNs.length; i++) {
          // Logical logs are keyed by their "Name" child and not by the node name, so the sort
          // order and the stored keys can differ.
          ConfigNode attr = logicalLogCNs[i].getChildNode("Name");
          if (attr == null) {
            throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX17"));
          }
          // An empty "Name" value still registers a log, under the empty string.
          String name = attr.getString("");
          LogicalLogConfiguration lc = new LogicalLogConfiguration(this, name, logicalLogCNs[i]);
          // A later node with the same name replaces the earlier configuration and log.
          this.logicalLogConfigs.put(name, lc);
          this.logicalLogs.put(name, new LogicalLog(lc));
        }
      }
    } catch (NullPointerException ex) {
      throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX14"));
    }
  }

  /**
   * Create formatter for given formatter configuration.
   *
   * @param formatterConfig    Formatter configuration instance.
   *
   * @return Formatter instance created for formatter configuration.
   */
  private Formatter generateFormatter(FormatterConfiguration formatterConfig) {
    // The class is loaded by name and created through its no-argument constructor; each failure is
    // logged at severity 500 with its own message key, and null is returned instead of throwing.
    String className = formatterConfig.getFormatterClassName();
    LoggingService ls = LoggingService.getInstance();
    try {
      Class clazz = Class.forName(className);
      Object instance = clazz.newInstance();
      // The instance check comes before configure() so that a class of the wrong type is never
      // configured.
      if (!(instance instanceof Formatter)) {
        ls.log(500, "LS09", Args.set(className), null);
        // log issue LS09
        return null;
      }
      ((Formatter) instance).configure(formatterConfig);
      return (Formatter) instance;
    } catch (ClassNotFoundException nex) {
      ls.log(500, "LS10", Args.set(className), nex);
      // log issue LS10
      return null;
    } catch (IllegalAccessException aex) {
      ls.log(500, "LS11", Args.set(className), aex);
      // log issue LS11
      return null;
    } catch (InstantiationException iex) {
      ls.log(500, "LS11", Args.set(className), iex);
      // log issue LS11
      return null;
    } catch (WrongConfigException cex) {
      ls.log(500, "LS12", Args.set(className), cex);
      // log issue LS12
      return null;
    }
  }

  /**
   * Create filter for given filter configuration.
   *
   * @param filterConfig    Filter configuration instance.
   *
   * @return Filter instance created for filter configuration.
   */
  private Filter generateFilter(FilterConfiguration filterConfig) {
    String className = filterConfig.getFilterClassName();
    LoggingService ls = LoggingService.getInstance();
    try {
      Class clazz = Class.forName(className);
      Object instance = clazz.newInstance();
      if (!(instance instanceof Filter)) {
        ls.log(500, "LS14", Args.set(className), null);
        // log issue LS14
        return null;
      }
      ((Filter) instance).configure(filterConfig);
      return (Filter) instance;
    } catch (ClassNotFoundException nex) {
      ls.log(500, "LS16", Args.set(className), nex);
      // log issue LS16
      return null;
    } catch (IllegalAccessException aex) {
      ls.log(500, "LS18", Args.set(className), aex);
      // log issue LS18
      return null;
    } catch (InstantiationException iex) {
      ls.log(500, "LS18", Args.set(className), iex);
      // log issue LS18
      return null;
    } catch (WrongConfigException cex) {
      ls.log(500, "LS20", Args.set(className), cex);
      // log issue LS20
      return null;
    }
  }

  /**
   * Create archiver for given archiver configuration.
   *
   * @param archiverConfig    Archiver configuration instance.
   *
   * @return Archiver instance created for archiver configuration.
   */
  private PhysicalLogArchiver generateArchiver(PhysicalLogArchiverConfiguration archiverConfig) {
    String className = archiverConfig.getArchiverClassName();
    LoggingService ls = LoggingService.getInstance();
    try {
      Class clazz = Class.forName(className);
      Object instance = clazz.newInstance();
      if (!(instance instanceof PhysicalLogArchiver)) {
        ls.log(500, "LS15", Args.set(className), null);
        // log issue LS15
        return null;
      }
      ((PhysicalLogArchiver) instance).configure(archiverConfig);
      return (PhysicalLogArchiver) instance;
    } catch (ClassNotFoundException nex) {
      ls.log(500, "LS17", Args.set(className), nex);
      // log issue LS17
      return null;
    } catch (IllegalAccessException aex) {
      ls.log(500, "LS19", Args.set(className), aex);
      // log issue LS19
      return null;
    } catch (InstantiationException iex) {
      ls.log(500, "LS19", Args.set(className), iex);
      // log issue LS19
      return null;
    } catch (WrongConfigException cex) {
      ls.log(500, "LS21", Args.set(className), cex);
      // log issue LS21
      return null;
    }
  }
}

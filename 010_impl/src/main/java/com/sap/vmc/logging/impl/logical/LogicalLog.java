package com.sap.vmc.logging.impl.logical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.config.LocalConfiguration;
import com.sap.vmc.logging.impl.config.LogicalLogConfiguration;
import com.sap.vmc.logging.impl.physical.PhysicalLog;
import com.sap.vmc.logging.impl.physical.PhysicalLogException;
import com.sap.vmc.logging.impl.pluggable.logical.LogicalLogReader;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.io.Serializable;

/**
 * Logical log writing to and reading from a set of physical logs.
 */
public class LogicalLog implements Serializable, ResourceKeys
{
	protected String         name;
	protected PhysicalLog[]  physicalLogs;

	public LogicalLog(LogicalLogConfiguration configuration) throws WrongConfigException
	{
		name = configuration.getName();
		physicalLogs = configuration.getPhysicalLogs();
	}

	public String getName()
	{                  
		return name;
	}

	/**
	 * Writes a message to the physicalLogs of this instance.
	 * @param msg message to write
	 * @return flag indicating if the message was written at all or not 
	 */
	public boolean writeMessage(LocalConfiguration localConfig, LogMessage msg)
	{       
		boolean logged = false;
		// Null slots are skipped. A failing physical log is reported and the loop continues with
		// the others.
		for (int i= 0; i<physicalLogs.length; i++)
		{
			if (physicalLogs[i] != null)
			{                                         
				try
				{
					// Write to every physical log, and keep "logged" true
					// once any physical log has written.
					logged = physicalLogs[i].writeMessage(localConfig, msg) || logged;
				}
				catch(PhysicalLogException pex)
				{
					LoggingService ls = LoggingService.getInstance();
					ls.log(500, ls.getServiceResource("LS13"), null, pex);
				}
			}
		}
		
		// Increase the number of written records for the LogController
		if (logged) LocalConfiguration.increaseLoggedCount(msg.getLogController().getName());
		return logged;
	}

	/**
	 * This implementation returns a LogicalLogReader for all physicalLogs of this instance.
	 * There are two ways to read from a Logical Log: 
	 *  -- read from a provided set of physical logs
	 *  -- read from all physical logs.
	 * @return a new LogReader, or null if there is no physical log
	 */
	public LogicalLogReader getLogReader()
	{       
		LogicalLogReader result = null;
		// The reader is created on the first non-null log. Later logs only add their writer index,
		// and the result is null if all slots are null.
		for (int i= 0; i<physicalLogs.length; i++)
		{
			if (physicalLogs[i] != null)
			{
				int index = physicalLogs[i].getWriterIndex();
				if (result == null)
					result = new LogicalLogReader(index);
				else 
					result.addPhysicalLog(index);
			}
		}
		return result;
	}


	/**
	 * This implementation returns a new LogReader for the physical logs with the names
	 * supplied in the parameter.
	 * There are two ways to read from a Logical Log: 
	 *  -- read from a provided set of physical logs
	 *  -- read from all physical logs.
 	 * @param physicalLogNames the names of physical Logs the LogReader will work on; 
 	 * names unknown at this LogicalLog instance are skipped. 
	 * @return a new LogReader, or null if no name matched
	 */
	public LogicalLogReader getLogReader(String[] physicalLogNames)
	{       
		LogicalLogReader result = null;
		// There is no de-duplication here, so a name listed twice adds its writer index twice.
		for (int j= 0; j<physicalLogNames.length; j++)
		{
			String name = physicalLogNames[j];
			for (int i= 0; i<physicalLogs.length; i++)
			{
				if ((physicalLogs[i] != null) && name.equals(physicalLogs[i].getName()))
				{
					int index = physicalLogs[i].getWriterIndex();
					
					if (result == null)
						result = new LogicalLogReader(index);
					else 
						result.addPhysicalLog(index);
				}
			}
		}
		return result;
	}

	public String[] getPhysicalLogNames()
	{
		// The result has one entry per slot, with null where the physical log slot is null.
		String[] result = new String[physicalLogs.length];
		for (int i= 0; i<physicalLogs.length; i++)
		{
			if (physicalLogs[i] != null)
			{
				result[i] = physicalLogs[i].getName();
			}
		}
		return result;
	}

}

package com.sap.vmc.cms.impl;

import com.sap.vmc.cms.admin.CMSRecord;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CMSRequestData implements Serializable
{
	private static final Location LOG = Location.getLocation(CMSRequestData.class);
	
	public static final int TYPE_NONE          = 0;
	public static final int TYPE_REQUEST       = 1;
	public static final int TYPE_JARM_REQUEST  = 2;
	public static final int TYPE_JARM_COMPONENT  = 3;
	
	public int type = TYPE_REQUEST;
	public int version = 1;
	
    public String requestName;
    public String userName;
	public long totalTime = 0;
	public long totalCpu = 0;
	public long totalMem = 0;
	public long startTimestamp = 0;
	public long endTimestamp = 0;
	public long startTimestampPerf = 0;
	public long recCount = 0;
    public List records = new ArrayList();
	
	
	/**
	 * Converts this data record and its sub-records to a list of regular, flat
	 * C&MS records named CMSDataRecords.
	 */
	public List toCMSDataRecords()
	{
		final String METH = "toCMSDataRecords()";
		
		List recs = new ArrayList();
		
		// Records are processed in list order, since a JARM request or component record suppresses
		// the record that follows it as its complement.
		if (records != null && records.size() > 0)
		{
			// if there are sub-records, convert each of them
			String jarmReqName = null;
			String jarmCompName = null;
			for (int i = 0; i < records.size(); i++) {
	
				String reqName = null;
				CMSRecord record = (CMSRecord)records.get(i);
				switch (record.getType()) {
					// A plain request record right after a JARM request yields no output and
					// clears the marker, so each pairing is consumed once.
					case TYPE_REQUEST:
						if (jarmReqName != null) {
							// no data for request if it's only a complement to a Jarm request
							jarmReqName = null;
						} else {
							if (record.getSystemId() == null) {
								// request record that does not contain systemId info
								reqName = requestName;
							} else {
								// request info with system and client
								reqName = new StringBuffer(requestName).append(":").append(record.getSystemId())
								                                       .append("(").append(record.getClientId()).append(")").toString();
							}
						}
						break;
					// The name is kept even when output is suppressed, so a following request
					// record is still treated as its complement.
					case TYPE_JARM_REQUEST:
						jarmReqName = record.getJARMRequestName();
						if (jarmCompName != null) {
							// no data if that request is only a complement to a JARM component
							jarmCompName = null;
						} else {
							reqName = new StringBuffer(requestName).append(":").append(jarmReqName).toString();
						}
						break;
					case TYPE_JARM_COMPONENT:
						jarmCompName = record.getJARMComponentName();
						// Name format is "request:jarmRequest:component(level)"; components always
						// produce a record.
						reqName = new StringBuffer(requestName).append(":").append(record.getJARMRequestName())
						                                       .append(":").append(jarmCompName).append("(").append(record.getLevel()).append(")").toString();
						break;
					default:
						LOG.warningT(METH, "Unexpected record type {0} - not converted", Args.set(record.getType()));
				} 
				// A null name means the record was suppressed or had an unknown type, so nothing
				// is added.
				if (reqName != null) {
					CMSDataRecord rec = new CMSDataRecord();
					rec.name = reqName;
					rec.startTimestamp = record.getStartTimestamp();
					rec.endTimestamp = record.getEndTimestamp();
					rec.elapsedTime = record.getElapsedTime();
					rec.cpuTime = record.getGrossCpuTime();
					rec.allocMem = record.getGrossAllocMem();
					rec.userName = record.getUserName();
					recs.add(rec);
				}		
			}
		} else {
			// no records: main data is request info
			CMSDataRecord rec = new CMSDataRecord();
			rec.name = requestName;
			rec.startTimestamp = startTimestamp;
			rec.endTimestamp = endTimestamp;
			rec.elapsedTime = totalTime;
			rec.cpuTime = totalCpu;
			rec.allocMem =  totalMem;
			rec.userName = userName;

			recs.add(rec);
		}

		return recs;
	}

}

package com.sap.vmc.monitor.jarm;

/**
 * The JARM provides the information controlling the work of the monitoring agent .
 *
 */
public interface IConfMonitor {

    /**
     * Sentinel -1 marks an unset time. Any check must compare with this constant, because 0 is a
     * valid value.
     */
    public static final long UNDEFTIME 		    = -1;
    public static final int UNDEFDATA 	        = -1;
    /**
     * UNDEFNAME, NAMENOTSET and NOCOMPACTIVE are all a single space, not an empty string. An
     * equals check cannot tell these three apart.
     */
    public static final String UNDEFNAME        = " ";
    public static final String NAMENOTSET       = " ";
    public static final int NUMBERNOTSET        = 0;
    public static final String NOCOMPACTIVE     = " ";
    /**
     * TOPCALLNUM is 3, which falls between TOPOUTDATA (2) and TOPACCGROSSTIME (4). These criterion
     * codes share one number space, so a new code must not reuse any of 0 to 18.
     */
    public static final int TOPCALLNUM       = 3;
    public static final int TOPGROSSTIME  	    = 0;
    public static final int TOPNETTIME         = 1;
    public static final int TOPOUTDATA         = 2;
    public static final int TOPGROSSCPUTIME  	= 5;
    public static final int TOPNETCPUTIME      = 6;
    public static final int TOPGROSSALLOCMEM   = 7;
    public static final int TOPNETALLOCMEM     = 8;
    public static final int TOPGROSSTRANSFERBYTES  = 9;
    public static final int TOPNETTRANSFERBYTES    = 10;


    // accumulated criterions:
    public static final int TOPACCGROSSTIME  	   =	4;
    /**
     * The accumulated criteria are numbered 4 and then 11 to 18, following the single criteria 0
     * to 2 and 5 to 10, so the codes are not contiguous by group.
     */
    public static final int TOPACCNETTIME          =    11;
    public static final int TOPACCGROSSCPUTIME  	=	12;
    public static final int TOPACCNETCPUTIME       =    13;
    public static final int TOPACCOUTDATA          =    14;
    public static final int TOPACCGROSSALLOCMEM   =		15;
    public static final int TOPACCNETALLOCMEM     =		16;
    public static final int TOPACCGROSSTRANSFERBYTES = 17;
    public static final int TOPACCNETTRANSFERBYTES =    18;

    /**
    * Values of the resetType parameter for resetMonitorData operation
    * RESETALL - reset all monitoring data
    * RESETREQUESTS - reset monitoring data for requests
    * RESETCOMPONENTS - reset monitoring data for components
    * RESETUSERS - reset monitoring data for users
    */
    public static final int RESETALL = 0;
    /**
     * These values are passed as OverviewMonitor.resetMonitorData's resetType.
     */
    public static final int RESETREQUESTS = 1;
    public static final int RESETCOMPONENTS = 2;
    public static final int RESETUSERS = 3;

    /**
     * Values of the partnerData parameter for OverviewMonitor operations
     * PARTNERRETURNOBJS - return the partner objects
     * PARTNERRETURNPROPS - return only the properties of the partners
     */
    public static final int  PARTNERRETURNOBJS = 0;
    /**
     * These values are passed as the partnerData argument of the OverviewMonitor queries.
     */
    public static final int  PARTNERRETURNPROPS = 1;

    /**
     * Values of the request status.
     */
    public static final int REQOK = 0;
    /**
     * The LOW and HIGH statuses mirror the KEYMAXREQCOMPLOW and KEYMAXREQCOMPHIGH configuration
     * limits.
     */
    public static final int REQCOMPNOTCLOSED = 1;
    public static final int REQCOMPTOOMANYLOW = 2;
    public static final int REQCOMPTOOMANYHIGH = 3;


    /**
     * Granularity of a particular request retreived from the request monitor
     */
    public static final int REQOVERVIEWNONE = 0;
    /**
     * These values are passed as retOverview to the request queries.
     */
    public static final int REQOVERVIEWALL = 1;
    public static final int REQOVERVIEWHEADER = 2;


    /**
     * Configuration key names and prefixes.
     */

    public static final String MONITORPREFIX      = "jarm/";
    /**
     * A consumer key is built as CONSUMERPREFIX plus the consumer name plus one of the suffixes
     * below. For example, a consumer named x gives "jarm/consumer/x/switch".
     */
    public static final String CONSUMERPREFIX     = "jarm/consumer/";
    public static final String CONSUMERSWITCH     = "/switch";
    public static final String CONSUMERCLASS      = "/class";
    public static final String CONSUMERRESTART    = "/restart";

    /**
     * All keys start with MONITORPREFIX "jarm/".
     */
    public static final String KEYMONITOR        = "jarm/switch";
    public static final String KEYMAXREQCOMPLOW  = "jarm/maxreqcomplow";
    public static final String KEYMAXREQCOMPHIGH = "jarm/maxreqcomphigh";
    public static final String KEYVERSION        = "jarm/version";
    public static final String TRACESWITCH       = "jarm/tracemode/switch";
    public static final String COMPPROPERTIESSETSWITCH  = "jarm/comp/properties/set/switch";
    public static final String COMPPROPERTIESGETSWITCH  = "jarm/comp/properties/get/switch";
    public static final String COMPLEVEL         = "jarm/comp/level";
    public static final String COMPTRACELEVEL    = "jarm/comp/trace/level";
    public static final String LOGLEVEL          = "jarm/log/level";
    public static final String KEYINSTRCHECK     = "jarm/instrumentation/check";
    public static final String KEYPARTNEREXCL    = "jarm/partner/exclude";
    public static final String KEYVMOVERVIEW     = "jarm/jts/vmoverview";
    public static final String KEYCONDENSEMEMSIZE = "jarm/jts/condensing/memsize";
    public static final String KEYCONDENSEDOVERVIEW = "jarm/jts/condensing/overview";
    public static final String KEYNRREQTOPS      = "jarm/jts/maxtopreqsize";

    /*
     * Possible values for the properties of a switch type.
     */
    public static final String VALUEON  = "on";
    /**
     * Switch values are compared as strings, so case matters.
     */
    public static final String VALUEOFF = "off";
    public static final String VALUEALL = "all";
    public static final String VALUENONE = "none";

    /*
     * Possible values for the level.
     */
    public static final int COMPLEVELBASIC = 0;
    /**
     * Levels rise from 0 (basic) to 2 (detail).
     */
    public static final int COMPLEVELMEDIUM = 1;
    public static final int COMPLEVELDETAIL = 2;

}

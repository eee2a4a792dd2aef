package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.UserOverview;

import java.io.Serializable;

/**
 * The condensed requests of one user.
 */
public class CondensedUser implements Serializable {

    protected String userName;
    protected long userFirstTS;
    protected long userLastTS;
    protected int userAccNr;
    protected long userAccTime;

    protected CondensedUser(String userName) {
        this.userName = userName;
    }

    /**
     * Adds a request that started at reqTS and took reqTime; a time of -1 (not measured) is
     * counted but not summed.
     */
    protected void addRequest(long reqTS, long reqTime) {
        // The first request always sets the first stamp; otherwise the initial 0 would stay the
        // minimum.
        if (userAccNr == 0 || reqTS < userFirstTS) {
            userFirstTS = reqTS;
        }
        // The last stamp starts at 0, so the first request with a positive stamp sets it.
        if (reqTS > userLastTS) {
            userLastTS = reqTS;
        }
        userAccNr++;
        if (reqTime != -1) {
            userAccTime += reqTime;
        }
    }

    /**
     * Fills every field of the given overview, which may be reused from an earlier call.
     */
    protected void getUserOverview(UserOverview overview) {
        overview.userName = userName;
        overview.userFirstTS = userFirstTS;
        overview.userLastTS = userLastTS;
        overview.userAccNr = userAccNr;
        overview.userAccTime = userAccTime;
        // Divides by all requests, also unmeasured ones. Example: times 10 and -1 give a sum of 10
        // over 2 requests, an average of 5.
        overview.userAvgTime = userAccNr > 0 ? userAccTime / userAccNr : 0;
    }
}

package com.sap.vmc.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.vmc.cache.CacheFacade;
import com.sap.vmc.cache.CacheManager;
import com.sap.vmc.cache.CacheManagerFactory;
import com.sap.vmc.cache.CacheRegion;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.admin.CacheRegionAdmin;
import com.sap.vmc.cache.admin.RegionConfiguration;
import com.sap.vmc.cache.core.QuotaLevel;

import org.junit.Test;

/**
 * The "Cache" service: regions defined through the cache administration, used through the
 * CacheManager the service hands out.
 */
public class CacheTest {

    private final CacheManager manager = CacheManagerFactory.getInstance();

    private final CacheAdmin admin = CacheAdminFactory.createFactory().get();

    @Test
    public void objectsPutIntoARegionAndItsGroupsAreReadBack() throws Exception {
        // The region is defined through the admin first; the manager is then asked for it by the
        // same path.
        admin.defineRegion("/test/cache/objects");
        CacheRegion region = manager.getRegion("/test/cache/objects");
        region.getCacheFacade().put("key", "value");
        region.getCacheGroup("group").put("groupKey", "groupValue");

        assertEquals("value", region.getCacheFacade().get("key"));
        assertEquals("groupValue", region.getCacheGroup("group").get("groupKey"));
        assertTrue(admin.getRegionSet().contains("/test/cache/objects"));

        // The group goes before the key check, and its name must then be gone from the region's
        // group names.
        region.removeCacheGroup("group");
        assertFalse(region.getCacheGroupNames().contains("group"));
        region.getCacheFacade().remove("key");
        assertNull(region.getCacheFacade().get("key"));
    }

    @Test
    public void putsBeyondTheUpperCountQuotaEvictTheOlderObjects() throws Exception {
        CacheRegionAdmin regionAdmin = admin.defineRegion("/test/cache/quota");
        RegionConfiguration config = regionAdmin.getRegionConfiguration();
        // The limits rise from start of eviction (5) over critical (8) to upper (10); a level may
        // not fall below the one before it.
        config.setCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT, 5);
        config.setCountQuota(QuotaLevel.CRITICAL_LIMIT, 8);
        config.setCountQuota(QuotaLevel.UPPER_LIMIT, 10);
        try {
            // 4 is below the critical 8, so IllegalArgumentException is required; the count check
            // below needs the upper limit to stay 10.
            config.setCountQuota(QuotaLevel.UPPER_LIMIT, 4);
            fail("an upper quota below the critical one was taken");
        } catch (IllegalArgumentException expected) {
        }

        CacheFacade facade = manager.getRegion("/test/cache/quota").getCacheFacade();
        // 20 puts are twice the upper limit of 10, so eviction has to run; only the newest, key19,
        // is sure to stay.
        for (int i = 0; i < 20; i++) {
            facade.put("key" + i, "value" + i);
        }
        assertTrue(regionAdmin.getCount() <= 10);
        assertEquals("value19", facade.get("key19"));
    }
}

package com.dralerio.aura.theme.adsdk;

import java.util.List;

/**
 * One ad placement of ad_new.json and its units, tried in order.
 */
public class AdPlacement {
    public int id;
    public List<AdUnit> units;

    /** A unit: its network type (the prefix of its name) and its unit id. */
    public static class AdUnit {
        public String name;
        public String parameter;
    }
}

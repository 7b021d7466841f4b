/*
 * Wraps the flat region list that the client links into a tree.
 */
package com.torbero.supplier.bean;

import java.util.List;

public class GetRegionsBean {
    private List<Region> regions;

    public List<Region> getRegions() {
        return regions;
    }
}

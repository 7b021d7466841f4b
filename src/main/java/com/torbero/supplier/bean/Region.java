package com.torbero.supplier.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Province, city or district. The server sends a flat list (parentId 0 marks a province); the
 * client links children with addChild. Getters and setters let fastjson write and read the tree.
 */
public class Region {
    private int id;
    private Integer parentId;
    private String name;
    private List<Region> children = new ArrayList<>();

    public Region() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Region> getChildren() {
        return children;
    }

    public void setChildren(List<Region> children) {
        this.children = children;
    }

    public void addChild(Region child) {
        children.add(child);
    }
}

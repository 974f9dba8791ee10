package com.fennolor.linkeep.models;

import java.io.Serializable;

/**
 * A saved link. Gson keeps lists of it in linkeep-data.json, and lists of it travel in the
 * "link_list" intent extra. An id of 0 means "new" to MainActivity, so every link gets its own
 * positive id when it is made.
 */
public class LinkData implements Serializable {
    private static long lastId;

    private long id;
    private String name;
    private String url;
    private String description;
    private String category;
    private String subCategory;

    public LinkData(String name, String url) {
        this.id = newId();
        this.name = name;
        this.url = url;
    }

    /**
     * Ids follow the clock, so they stay above those saved in earlier runs, and never repeat
     * within one run.
     */
    static synchronized long newId() {
        lastId = Math.max(System.currentTimeMillis(), lastId + 1);
        return lastId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }
}

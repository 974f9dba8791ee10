package com.fennolor.linkeep.models;

/**
 * An archived URL. Gson keeps lists of it in linkeep-archive.json; LinkActivity removes an entry
 * by its id once it has been turned into a link, so every entry gets its own positive id.
 */
public class LinkArchive {
    private long id;
    private String url;

    public LinkArchive(String url) {
        this.id = LinkData.newId();
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}

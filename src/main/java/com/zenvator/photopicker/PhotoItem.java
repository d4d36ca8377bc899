package com.zenvator.photopicker;

import java.io.Serializable;

/**
 * A photo: a local file path, or a stored picture with its server id and sort order.
 */
public class PhotoItem implements Serializable {
    public String path;
    private String id;
    private int sortCode;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSortCode(int sortCode) {
        this.sortCode = sortCode;
    }

    /** A photo without a server id is only on this device. */
    public boolean isLocal() {
        return id == null || id.isEmpty();
    }

    /** Two photos are the same when their paths are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoItem && path != null && path.equalsIgnoreCase(((PhotoItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}

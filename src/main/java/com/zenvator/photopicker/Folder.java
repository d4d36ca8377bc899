/*
 * Holds one photo folder's name, path, cover and images; folders are equal when their paths match
 * ignoring case, and a non-Folder argument falls back to identity comparison.
 */
package com.zenvator.photopicker;

import app.util.Logger;

import java.util.List;

public class Folder {

    public String name;
    public String path;
    public PhotoItem cover;
    public List<PhotoItem> images;

    @Override
    public boolean equals(Object o) {
        try {
            Folder other = (Folder) o;
            return path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            Logger.e(e);
        }
        return super.equals(o);
    }
}

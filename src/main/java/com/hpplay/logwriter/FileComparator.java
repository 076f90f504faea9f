package com.hpplay.logwriter;

import java.io.File;
import java.util.Comparator;

/**
 * Orders cache files oldest first (by last-modified time, then by name), so the files at the
 * front of a sorted list are the ones to delete.
 */
public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        long l = lhs.lastModified();
        long r = rhs.lastModified();
        if (l != r) {
            return l < r ? -1 : 1;
        }
        return lhs.getName().compareTo(rhs.getName());
    }
}

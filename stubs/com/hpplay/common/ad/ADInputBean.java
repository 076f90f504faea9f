// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.ad;

/**
 * Describes one ad file: where to fetch it, its expected MD5 and its validity window.
 * startTime and endTime are epoch seconds or milliseconds; 0 means unbounded.
 */
public class ADInputBean {
    public String sourceUrl;
    public String fileMd5;
    public long startTime;
    public long endTime;
}

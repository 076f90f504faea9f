// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.log;

/**
 * Receives every line LeLog formats; objects[0] is the line as a String.
 */
public interface ILogCallback {

    void onLogCallback(Object... objects);
}

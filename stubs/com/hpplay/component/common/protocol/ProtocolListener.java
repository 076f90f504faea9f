// Stand-in for the maker's closed publishing modules (com.hpplay.component), which no registry serves.
package com.hpplay.component.common.protocol;

/**
 * Result/event callback of a module controller: an event type and its string arguments.
 */
public interface ProtocolListener {

    void onResult(int type, String... params);
}

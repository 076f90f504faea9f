// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.datareport;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;

/**
 * One report: the request to send and the report protocol version the caller stamps on it.
 */
public class ReportBean {
    public AsyncHttpParameter httpParameter;
    public String encryptVersion;
}

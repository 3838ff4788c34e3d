// Stand-in for DownloadManagerPro's ReportStructure (not served): a task's status.
package com.golshadi.majid.report;

public class ReportStructure {

    private final long totalSize;

    public ReportStructure(long totalSize) {
        this.totalSize = totalSize;
    }

    /** Size of the whole file in bytes, -1 while unknown. */
    public long getTotalSize() {
        return totalSize;
    }
}

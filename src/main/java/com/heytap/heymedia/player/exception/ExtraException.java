/*
 * The message is String.valueOf of the report list, so a null list appears there as "null" while
 * getReportSessions returns an empty list. Suppression stays enabled in both forms; withDetail
 * controls only the message and the stack trace.
 */
package com.heytap.heymedia.player.exception;

import com.heytap.heymedia.player.ReportSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Put in as the cause of a data source's exception: keeps the original cause and the reports of
 * the HTTP hops. With withDetail false it neither prints its cause into its message nor fills in a
 * stack trace (used when doing so overflowed the stack).
 */
public class ExtraException extends Exception {
    private final List<ReportSession> reportSessions;

    public ExtraException(Throwable cause, List<ReportSession> reportSessions) {
        this(cause, reportSessions, true);
    }

    public ExtraException(Throwable cause, List<ReportSession> reportSessions, boolean withDetail) {
        super(withDetail ? String.valueOf(reportSessions) : null, cause, true, withDetail);
        // The result is never null. A given list is kept, not copied, so later changes to it show
        // through.
        this.reportSessions = reportSessions == null ? new ArrayList<>() : reportSessions;
    }

    public List<ReportSession> getReportSessions() {
        return reportSessions;
    }
}

/*
 * Lists the names of the tables that DatabaseHelper migrates whenever the schema version changes.
 * Each existing table is renamed and its rows are copied into the newly created table.
 */
package com.heytap.statistics.storage;

public class DBConstants {

    static final String[] tableNames = {
            "table_action",
            "table_app_start",
            "table_app_log",
            "table_base_event",
            "table_page_visit",
            "table_exception",
            "table_special_app_start",
            "table_download_action_app",
            "common_info",
            "table_balance_of_account",
            "common_info_not_verify"
    };

}

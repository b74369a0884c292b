/*
 * Constant string keys shared across the app. Most carry an SP_ prefix and name stored-data files
 * or entries. One is an intent action string for a broadcast.
 */
package com.cydelix.moe.app;

public class Constants {
    public static final String SYSTEM_MSG_TOTAL        = "system_msg_total";
    public static final String VALIDATE_PWD_TYPE       = "validate_pwd_type";
    public static final String SP_HISTORY_RECENT_VISIT_CITY_LIST = "sp_history_recent_visit_city_list";//最近浏览的城市

    /**
     * Action string for the exit-login broadcast. Senders and receivers must use this exact value
     * for an intent filter to match.
     */
    public static final String BROADCAST_EXIT_LOGIN      = "com.cydelix.intent.action.exit_login";

    public static final String SP_FILE_COMMON            = "sp_file_common";
    public static final String SP_FILE_COMMON_LANGUAGE   = "sp_file_common_language";
    public static final String SP_FILE_MSG               = "sp_file_msg";
    public static final String SP_FILE_USERINFO          = "userinfo";
    public static final String SP_SEARCH_FILE_COMMON     = "sp_search_file_common";

    public static final String SP_SEARCH_HISTORY_ADDRESS    = "sp_search_history_address";      //保存搜索历史

    public static final String SP_LOCATION_FILE_COMMON       = "sp_location_file_common";//保存的定位信息
}

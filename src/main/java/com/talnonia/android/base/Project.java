/*
 * Holds the project selector and the per-project table of third-party keys, all as static fields
 * resolved once when the class initializes. The three flags compare projectKey against fixed
 * strings, and keys picks one of three maps from those flags, so every reader sees values fixed at
 * class load.
 */
package com.talnonia.android.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 项目相关值
 */
public class Project {
    /**
     * Read during static initialization by the flags and map below, in declaration order;
     * reassigning it later updates neither the flags nor keys.
     */
    public static String projectKey = "talnonia";
    public static boolean isBL = "talnonia".equals(Project.projectKey);
    public static boolean isCM = "clothmelon".equals(Project.projectKey);
    public static boolean isDM = "dolmi".equals(Project.projectKey);


    /**
     * Tested as isDM first, then isCM; any other projectKey, including the current one, falls
     * through to the last map. All three maps define the same eight key names, so lookups by name
     * work whichever project is selected.
     */
    public static Map<String, Object> keys = isDM ? new HashMap<String, Object>() {{
        put("APPSFLYER_KEY", "YOUR_APPSFLYER_KEY");
        put("PUSH_APP_KEY", "YOUR_DM_PUSH_APP_KEY");
        put("PUSH_APP_SECRET", "YOUR_DM_PUSH_APP_SECRET");
        put("PUSH_APP_KEY_DEV", "YOUR_DM_PUSH_APP_KEY_DEV");
        put("PUSH_APP_SECRET_DEV", "YOUR_DM_PUSH_APP_SECRET_DEV");
        put("PUSH_FCM_SENDER_ID", "YOUR_DM_FCM_SENDER_ID");
        put("PUSH_FCM_APP_NAME", "dolmi");
        put("ONELINK_KEY", "YOUR_DM_ONELINK_KEY");
    }} : isCM ?
            new HashMap<String, Object>() {{
                put("APPSFLYER_KEY", "YOUR_APPSFLYER_KEY");
                put("PUSH_APP_KEY", "YOUR_CM_PUSH_APP_KEY");
                put("PUSH_APP_SECRET", "YOUR_CM_PUSH_APP_SECRET");
                put("PUSH_APP_KEY_DEV", "YOUR_CM_PUSH_APP_KEY_DEV");
                put("PUSH_APP_SECRET_DEV", "YOUR_CM_PUSH_APP_SECRET_DEV");
                put("PUSH_FCM_SENDER_ID", "YOUR_CM_FCM_SENDER_ID");
                put("PUSH_FCM_APP_NAME", "clothmelon");
                put("ONELINK_KEY", "YOUR_CM_ONELINK_KEY");
            }} :
            new HashMap<String, Object>() {{
                put("APPSFLYER_KEY", "YOUR_APPSFLYER_KEY");
                put("PUSH_APP_KEY", "YOUR_BL_PUSH_APP_KEY");
                put("PUSH_APP_SECRET", "YOUR_BL_PUSH_APP_SECRET");
                put("PUSH_APP_KEY_DEV", "YOUR_BL_PUSH_APP_KEY_DEV");
                put("PUSH_APP_SECRET_DEV", "YOUR_BL_PUSH_APP_SECRET_DEV");
                put("PUSH_FCM_SENDER_ID", "YOUR_BL_FCM_SENDER_ID");
                put("PUSH_FCM_APP_NAME", "Blush Mark Live");
                put("ONELINK_KEY", "YOUR_BL_ONELINK_KEY");
            }};
}

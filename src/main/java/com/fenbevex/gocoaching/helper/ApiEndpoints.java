/*
 * Holds the server URLs the app calls, each made by joining one of two base URLs with a script
 * path.
 */
package com.fenbevex.gocoaching.helper;

public class ApiEndpoints {

    /**
     * This field is not final, but the final URLs below are built from it once, when the class
     * loads, so assigning a new base later leaves them unchanged.
     */
    public static String apiBaseUrl = "https://crm.vendor.example/api/";
    public static String softwareBaseUrl = "https://software.vendor.example/";


    public static final String versionUrl = apiBaseUrl + "/version.php";
    public static final String referralUrl = apiBaseUrl + "app_referral.php";
    public static final String couponUrl = apiBaseUrl + "app_coupon.php";

    public static final String newComplainUrl  = softwareBaseUrl+"supportdesk/new_complain.php";
    public static final String closeComplainUrl = softwareBaseUrl+"supportdesk/close_complain.php";
    /**
     * Ends with "user_id=", so callers append the user id; threadViewUrl also ends open, with
     * "c_id=", for a complaint id.
     */
    public static final String manageComplainUrl = softwareBaseUrl+"supportdesk/mng_complain.php?app_id=YOUR_APP_ID&user_id=";
    public static final String threadUrl = softwareBaseUrl+"supportdesk/thread.php";
    public static final String threadViewUrl = softwareBaseUrl+"supportdesk/thread.php?type=view&c_id=";

    // Names ComplainDialog uses for the same support-desk URLs.
    public static final String ADD_COMPLAIN_URL = newComplainUrl;
    public static final String COMPLAIN_REPLY_URL = threadUrl;
    public static final String CLOSE_COMPLAIN_URL = closeComplainUrl;

}

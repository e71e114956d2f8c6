/*
 * Gathers shared values as public static final fields with no state or methods; each is a
 * compile-time constant, so code that reads one gets it inlined and must be recompiled when it
 * changes.
 */
package com.jaldenex;

public class AppConstant {

    // =========================================
    // Constants
    // =========================================

    public static final int SW_FRAGMENT_SCAN = 16;
    /**
     * These identifiers are multiples of 256 from 256 to 2048, apart from SW_FRAGMENT_SCAN at 16
     * above and the viewpager value below, so each stays distinct; SW_FRAGMENT_HELP, further down,
     * also fits the sequence at 1792.
     */
    public static final int SW_FRAGMENT_HOME = 256;
    public static final int SW_FRAGMENT_MARKET = 512;
    public static final int SW_FRAGMENT_ACCOUNT = 768;
    public static final int SW_FRAGMENT_ORDERS = 1024;
    public static final int SW_FRAGMENT_LIST = 1280;
    public static final int SW_FRAGMENT_NOTIFICATION = 1536;
    public static final int SW_FRAGMENT_ABOUT = 2048;
    /**
     * Set to SW_FRAGMENT_MARKET plus one, so it differs from the plain market value while sitting
     * next to it.
     */
    public static final int SW_FRAGMENT_MARKET_VIEWPAGER      = 513;


    /**
     * FILTER_CATEGORY_ALL equals FEATURE_PAGE below, so a bare 0 cannot tell the two groups apart.
     */
    public static final int FILTER_CATEGORY_ALL = 0;
    public static final int FILTER_CATEGORY_NEW = 100;
    public static final int FILTER_CATEGORY_SALE = 101;
    public static final int FILTER_CATEGORY_SAME_DAY = 102;

    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_SEARH_STORE_ID = "search_store_id";
    public static final String EXTRA_STORE_ID = "store_id";
    public static final String EXTRA_SORT_INDEX = "sort_index";
    public static final String EXTRA_FILTER_CATEGORY = "filter_category";
    public static final String EXTRA_IS_GLOBAL_SEARCH = "is_global_search";
    public static final String EXTRA_CATEGORY_ID = "category_id";
    public static final String EXTRA_MAIN_CATEGORY_ID = "main_category_id";
    public static final String EXTRA_MANUFACTURER = "manufacturer";
    public static final String EXTRA_PRODUCT = "product";
    public static final String EXTRA_COUNTRY = "country";

    public static final String IS_DELIVERY_QUEUE_DLG_SHOW = "deliver_queue";
    public static final float IMAGE_RATIO = 3.2f;

    /**
     * Tutorial identifiers run consecutively from 0x40, and the checkout steps run from 0x50
     * through 0x54, so the two ranges never overlap.
     */
    public static final int TUTORIAL_MENU = 0x40;
    public static final int TUTORIAL_CART = 0x41;
    public static final int TUTORIAL_CHECKOUT = 0x42;
    public static final int TUTORIAL_ACCOUNT = 0x43;

    public static final int FEATURE_PAGE = 0;

    public static final int TUTORIAL_CHECKOUT_STEP1 = 0x50;
    public static final int TUTORIAL_CHECKOUT_STEP2 = 0x51;
    public static final int TUTORIAL_CHECKOUT_STEP3 = 0x52;
    public static final int TUTORIAL_CHECKOUT_STEP4 = 0x53;
    public static final int TUTORIAL_CHECKOUT_STEP5 = 0x54;

    public static final int SW_FRAGMENT_HELP = 1792;

    public static final int NO_SPN_MERCHANT_SELECTED = 0x32c;
    public static final int INSERT_FIRST_DASH_POS = 3;


    public static final int INSERT_SECOND_DASH_POS = 6;
    public static final int INSERT_BRACKET_POS = 7;



}

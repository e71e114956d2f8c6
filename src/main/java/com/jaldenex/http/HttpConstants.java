package com.jaldenex.http;

/**
 * Class which contains all request urls define in this REST API.
 * You should ALWAYS use the url variables directly from this class except some special case. (Only if image loader use this)
 * 
 */
public class HttpConstants {
	/**
	 * These values are compile-time constants, so Java inlines them into the classes that use
	 * them; after a change, those classes must be recompiled too.
	 */
	public static final String API_KEY = "xxx";
	public static final String API_SECRET = "xxx";
	
	/**
	 * HOST ends with "/" so that derived bases need no separator; without it HOST_REST would read
	 * ".../storefront.examplerest/".
	 */
	public static final String HOST = "https://www.storefront.example/";
	public static final String HOST_REST = HOST+"rest/";
	public static final String HOST_IMAGE = HOST+"image/";
	
	public static final String URL_OAUTH = HOST_REST+"oauth";
	public static final String URL_OAUTH_TOKEN = HOST_REST+"oauth/token";
	public static final String URL_API_KEY = HOST_REST+"settings/apikey";
	public static final String URL_HOME = HOST_REST+"home";
	public static final String URL_CART = HOST_REST+"cart";
	/**
	 * Same string as URL_CART, so the add path in CartFunctions, built from URL_CART+"/add", and
	 * the update path, built from URL_CART_BASE+"/update", both sit under ".../rest/cart".
	 */
	public static final String URL_CART_BASE = URL_CART;
	/**
	 * String.format template: %1$d takes an integer category id, and %2$s to %4$s are appended as
	 * given, so each must bring its own "&name=value" or be "". For example,
	 * format(URL_PRODUCT_LIST, 12, "", "", "") gives
	 * ".../rest/product?category_id=12&format=json". A non-integer first argument throws
	 * IllegalFormatConversionException.
	 */
	public static final String URL_PRODUCT_LIST = HOST_REST+"product?category_id=%1$d%2$s%3$s%4$s&format=json";
	/**
	 * The %1$s value is placed into the query exactly as given; String.format does no URL
	 * encoding.
	 */
	public static final String URL_SEARCH_UPC = HOST_REST+"search/scan?upc=%1$s&format=json";
	public static final String URL_SEARCH = HOST_REST+"search";
	public static final String URL_MERCHANTS = HOST_REST+"cart/getMerchants";
	public static final String URL_SEARCH_SUGGESTION = HOST_REST+"search/autocomplete";
	
	public static final String URL_COUPON_VALIDATION = HOST_REST+"cart/validateCoupon";
	public static final String URL_CATEGORY = HOST_REST+"category";
	public static final String URL_CHANGE_PASSWORD = HOST_REST+"password";
	public static final String URL_RESET_PASSWORD = HOST_REST+"forgotten/submit";
	
	public static final String URL_USER_REGISTER = HOST_REST+"register";
	public static final String URL_USER_LOGIN = HOST_REST + "login";
	public static final String URL_USER_LOGOUT = HOST_REST + "logout";
	public static final String URL_USER_EDIT = HOST_REST + "edit";
	
	public static final String URL_COUNTRY_LIST = HOST_REST+"address/country";
	public static final String URL_ADDRESS_LIST = HOST_REST+"address/getAddresses";
	public static final String URL_ADDRESS = HOST_REST+"address";
	public static final String URL_STATES = HOST_REST+"address/state";
	
	public static final String URL_PAYMENT_METHOD = HOST_REST+"payment_method";
	public static final String URL_DELIVERY_SLOT = HOST_REST+"delivery_slot";
	public static final String URL_DELIVERY_LOCAL_DELIVERY = HOST_REST+"delivery_method/localdelivery";
	public static final String URL_DELIVERY_METHOD = HOST_REST+"delivery_method";
	
	public static final String URL_ORDER_HISTORY = HOST_REST+"order";
	public static final String URL_ORDER_INFO = HOST_REST+"order/info";
	public static final String URL_ORDER_CONFIRM = HOST_REST+"checkout_confirm";
	public static final String URL_ORDER_SUCCESS = HOST_REST+"success";
	
	public static final String URL_BANNER_IMAGE = HOST_REST+"banner";
	
	//Shopping List
	public static final String URL_SHOPPING = HOST_REST+"shoppinglist";
	/**
	 * Alias of URL_SHOPPING; ListFunctions appends suffixes such as "/sync" to it.
	 */
	public static final String URL_SHOPPING_BASE = URL_SHOPPING;
	/**
	 * Resolves to ".../rest/shoppinglist/listIdsByProductId".
	 */
	public static final String URL_SHOPPING_SELECTED = URL_SHOPPING +"/listIdsByProductId";
	

	public static final String URL_CATEGORY_MERCHANTS_DATA = HOST_REST+"category/byParent";
	public static final String URL_CATEGORY_MARKETPLACE_DATA = HOST_REST+"category/getMarketplace";
	

	public static final String URL_SEARCH_POSSIBLE_MATCH = HOST_REST+"search/getPossibleMatchesResults";
	public static final String URL_FAQ = HOST_REST+"information/faq";
	public static final String URL_STRIPE = HOST_REST+"stripe/mobilepayment";
	public static final String URL_STRIPE_PUBLISHABLE_KEY = HOST_REST+"stripe/getPublishableKeyByStoreId";
	
	/**
	 * Resolves to ".../rest/shoppinglist/product".
	 */
	public static final String URL_SHOPPING_LIST_DETAIL = URL_SHOPPING +"/product";
	public static final String URL_PRIVACY_POLICY = HOST_REST+"information/privacyPolicy";
	public static final String URL_TERM_CONDITION = HOST_REST+"information/termsAndConditions";
}

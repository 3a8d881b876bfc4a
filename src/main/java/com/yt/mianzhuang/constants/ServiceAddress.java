/*
 * Holds the server endpoint URLs the app calls, as public static strings, each made by joining a
 * base URL from the MianzhuangApp singleton with a fixed path. The values are computed when the
 * class is first initialized, so they reflect whatever base URL the app reports at that moment.
 * update() recomputes the same fields from the app's current base URLs and must be called after
 * that base changes; until then every reader keeps the old strings. The fields are not final, so
 * any code may also overwrite one directly between updates.
 */
package com.yt.mianzhuang.constants;

import com.yt.mianzhuang.MianzhuangApp;

/**
 * Nothing here performs a request; callers read a field and, where it ends in "?", "=" or "/",
 * append their own parameters or path segment before sending.
 */
public class ServiceAddress {
    /**
     * These five host roots are plain literals that neither the static initializers nor update()
     * read or change, so editing them does not alter any endpoint built in this class.
     */
    public static  String LOCAL_URL = "http://localtest.cottonhub.example";
    public static  String TRUNK_URL = "http://trunktest.cottonhub.example";
    public static  String VIC_URL = "http://victest.cottonhub.example";
    public static  String QA_URL= "http://qatest.cottonhub.example";
    public static  String PRODUCT_URL = "http://www.cottonhub.example";

    /**
     * Each initializer calls MianzhuangApp.getInstance() during class initialization, so the first
     * access to ServiceAddress has to happen once the app instance can report a base URL; a
     * different base at that moment is baked into every field until update() runs.
     */
    public static  String ASSISTANT = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/web/app/productprop/excelAssistant";
    public static  String EXCELASSISTANT = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/web/app/productprop/batchPhotoSample";
    /**
     * Static fields initialize in textual order, so CONTROLLER must stay above every field that
     * concatenates it; a field moved above this line would read null and embed the text "null" in
     * its URL.
     */
    public static  String CONTROLLER = "/ecommerce/control";
    public static  String BATCH_QUERY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindProduct?";
    public static  String COMAPANY_FACTORY_SEARCH =MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+ "/cotFindWarehouseOrCompanyProduce?";
    public static  String SUBADDRESS_QUERY = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/cotton/control/findAllGeoArea?";
    /**
     * Ends in "IN_productId=", so the caller appends the product id value straight after it; any
     * further parameters need a leading "&", not another "?".
     */
    public static  String QUALITY_QUERY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/restcall?service=cotBatchDetailQuery&IN_productId=";
    public static  String COLLECTION_QUERY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetFavorSession?";
    public static  String ADD_FAV = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotAddToFavorSession?";
    /**
     * REMOVE_FAV and DELETE_FAV are built from the same path, so both hold equal strings and reach
     * the same endpoint.
     */
    public static  String REMOVE_FAV = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotRemoveToFavorSession?";
    public static  String DELETE_FAV = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotRemoveToFavorSession?";
    public static  String WAREHOUSE_QUERY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindWarehouse?";
    public static  String GET_CONTACT = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/cotton/control/cotGetContactInfo?";
    public static  String SAVE_WECHAT_SHARE = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/saveWechatShare?";
    public static  String SHARE_BATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/mobile/control/wechatShare?";
    public static  String SHARE_BATCH_MANY = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/mobile/control/wechatShareList?";
    public static  String QUERY_SCANINFO = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindBatchPackage?";
    public static  String SEND_FEEDBACK = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotSendFeedback?";
    /**
     * From here to GET_BATCH_SUMMARY the URLs end without "?", so a caller adding a query string
     * must supply the "?" itself.
     */
    public static  String FINDSUBSTORE_MYBATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindSubStore";
    public static  String FINDAREAWAREHOUSE_MYBATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindAreaWarehouseWithBatchCount";
    public static  String FINDOWNERPRODUCT_MYBATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindOwnerProduct";
    public static  String GETYEARCODE_MYBATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetYearCodeOptions";
    public static  String GETQUOTATION_MYBATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/mobile/control/ownerQuotation";
    public static  String GET_USER_MESSAGE_LIST = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetMessages";
    public static  String GET_HTML_MESSAGE = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetHTMLMessageContent";
    public static  String GET_BATCHES_MESSAGE = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetMessageDetail";
    public static  String UPDATE_MESSAGE_STATUS = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotBatchUpdateMessagesWithToken";
    public static  String GET_IMUSER_BYBATCHNO = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindImUserByBatchNoWithToken";
    public static  String GENERAL_IM_SETTING = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGeneralImSetting";
    public static  String LOAD_SENSITIVE_WORDS = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/loadSensitiveWords";
    public static  String GET_APP_CONFIG = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetAppConfiguration";
    public static  String GET_BUNDLE_DETAIL = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindBundleDetail";
    public static  String GET_BATCH_SUMMARY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindBatchSummary";
    /**
     * Uses the literal "/ecommerce/control/" instead of CONTROLLER, so changing CONTROLLER would
     * not move this endpoint; the service name already sits in the query string, so extra
     * parameters are joined with "&".
     */
    public static  String GET_POSTAL_ADDRESS_LIST = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/ecommerce/control/"+"restcall?service=getPostalAddressListByCurrentUser";

    /**
     * The only endpoint built from getHttpsBaseURL() rather than getCurrentBaseUrl(), so it
     * follows the HTTPS base even when the current base URL points elsewhere.
     */
    public static  String CREATE_INTENTORDER = MianzhuangApp.getInstance().getHttpsBaseURL()+"/api/order-app/intention-orders";
    public static  String ORDER_SUMMARY = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/web/app/intentionOrders/orderSummary";
    public static  String SEARCH_WAREHOUSE_PROMOTE = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/api/product-app/warehouses/promote-options";
    /**
     * The trailing slash means the caller appends a path segment here rather than a query string.
     */
    public static  String SEARCH_WAREHOUSE_RENCENT = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/api/product-app/warehouses/recent-options/";
    public static  String UPDATE_BATCH_DATA_URL = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/api/product-app/products/main-data";
    /**
     * The account endpoints below follow the same "?"-terminated pattern as BATCH_QUERY, so
     * parameters are appended directly.
     */
    public static  String LOGIN = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotLogin?";
    public static  String MOBILE_VERIFY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotMobileVerify?";
    public static  String REGISTER = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotRegister?";
    public static  String COMMON_SEND_SMS = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotSendSms?";
    public static  String COMMON_VERIFY_SMS = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotVerifySms?";
    /**
     * Like QUALITY_QUERY it already carries "?service=...", so any extra parameter must start with
     * "&".
     */
    public static  String GET_COMPANY_DETAIL = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/restcall?service=cotGetCompanyDetail";
    public static  String UPDATE_COMPANYINFO = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotUpdateCompanyInfo?";
    public static  String CHANGE_MOBILE = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotChangeMobile?";

    // Rebuilds every address from the app's current base URLs.
    public static void update(){
        // Each assignment fetches the base again through getInstance(), so after this method
        // returns every field reflects the base reported during the call; the fields are
        // reassigned one at a time in this order.
        ASSISTANT = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/web/app/productprop/excelAssistant";
        EXCELASSISTANT = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/web/app/productprop/batchPhotoSample";
        // Reassigned before the first line below that concatenates it, so the rebuilt URLs use
        // this value; since it is the same literal as the static initializer, update() also
        // restores it if other code overwrote CONTROLLER.
        CONTROLLER = "/ecommerce/control";
        BATCH_QUERY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindProduct?";
        COMAPANY_FACTORY_SEARCH =MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+ "/cotFindWarehouseOrCompanyProduce?";
        SUBADDRESS_QUERY = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/cotton/control/findAllGeoArea?";
        QUALITY_QUERY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/restcall?service=cotBatchDetailQuery&IN_productId=";
        COLLECTION_QUERY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetFavorSession?";
        ADD_FAV = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotAddToFavorSession?";
        REMOVE_FAV = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotRemoveToFavorSession?";
        DELETE_FAV = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotRemoveToFavorSession?";
        WAREHOUSE_QUERY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindWarehouse?";
        GET_CONTACT = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/cotton/control/cotGetContactInfo?";
        SAVE_WECHAT_SHARE = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/saveWechatShare?";
        SHARE_BATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/mobile/control/wechatShare?";
        SHARE_BATCH_MANY = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/mobile/control/wechatShareList?";
        QUERY_SCANINFO = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindBatchPackage?";
        SEND_FEEDBACK = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotSendFeedback?";
        FINDSUBSTORE_MYBATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindSubStore";
        FINDAREAWAREHOUSE_MYBATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindAreaWarehouseWithBatchCount";
        FINDOWNERPRODUCT_MYBATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindOwnerProduct";
        GETYEARCODE_MYBATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetYearCodeOptions";
        GETQUOTATION_MYBATCH = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/mobile/control/ownerQuotation";
        GET_USER_MESSAGE_LIST = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetMessages";
        GET_HTML_MESSAGE = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetHTMLMessageContent";
        GET_BATCHES_MESSAGE = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetMessageDetail";
        UPDATE_MESSAGE_STATUS = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotBatchUpdateMessagesWithToken";
        GET_IMUSER_BYBATCHNO = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindImUserByBatchNoWithToken";
        GENERAL_IM_SETTING = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGeneralImSetting";
        LOAD_SENSITIVE_WORDS = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/loadSensitiveWords";
        GET_APP_CONFIG = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotGetAppConfiguration";
        GET_BUNDLE_DETAIL = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindBundleDetail";
        GET_BATCH_SUMMARY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotFindBatchSummary";
        // Mirrors the declaration above by using the literal path rather than CONTROLLER, so both
        // places must be edited together to move this endpoint.
        GET_POSTAL_ADDRESS_LIST = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/ecommerce/control/"+"restcall?service=getPostalAddressListByCurrentUser";

        // Rebuilt from the HTTPS base, matching its declaration; switching it to
        // getCurrentBaseUrl() here alone would make the value depend on whether update() has run.
        CREATE_INTENTORDER = MianzhuangApp.getInstance().getHttpsBaseURL()+"/api/order-app/intention-orders";
        ORDER_SUMMARY = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/web/app/intentionOrders/orderSummary";
        SEARCH_WAREHOUSE_PROMOTE = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/api/product-app/warehouses/promote-options";
        SEARCH_WAREHOUSE_RENCENT = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/api/product-app/warehouses/recent-options/";
        UPDATE_BATCH_DATA_URL = MianzhuangApp.getInstance().getCurrentBaseUrl()+"/api/product-app/products/main-data";
        LOGIN = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotLogin?";
        MOBILE_VERIFY = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotMobileVerify?";
        REGISTER = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotRegister?";
        COMMON_SEND_SMS = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotSendSms?";
        COMMON_VERIFY_SMS = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotVerifySms?";
        GET_COMPANY_DETAIL = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/restcall?service=cotGetCompanyDetail";
        UPDATE_COMPANYINFO = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotUpdateCompanyInfo?";
        // Any endpoint added as a field above must also be rebuilt in this method with the
        // identical expression, or it keeps the base from class initialization after a base
        // change.
        CHANGE_MOBILE = MianzhuangApp.getInstance().getCurrentBaseUrl()+CONTROLLER+"/cotChangeMobile?";
    }
}

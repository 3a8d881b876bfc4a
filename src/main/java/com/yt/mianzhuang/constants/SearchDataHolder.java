/*
 * Keeps screen-wide shared state in static fields, so every part of the process reads and writes
 * the same flags, unread counts, filter tags and batch lists. The helpers all match batches by
 * comparing getBatchNo() with a given batch number, then update flags, replace fields or remove
 * entries in the comparison, favorites (collects) or shopping cart lists. Most helpers on
 * comparisonBatches stop at the first match, while the iterator-based removals drop every match. A
 * fixed thread pool is also exposed here for background work.
 */
package com.yt.mianzhuang.constants;

import android.util.SparseArray;

import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.FilterModel;
import com.yt.mianzhuang.model.SortTypeModel;
import com.yt.mianzhuang.model.UserModel;
import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.model.view.MyBatchViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SearchDataHolder {
    public static boolean isNeedRefreshSearch = false;
    public static boolean isNeedRefreshMy = false;
    public static boolean isFromComparison = false;


    //未读消息和聊天数量
    public static int unreadMessageCount;
    public static int unreadChatCount;
    public static String USER_PERMISSION = "";
    public static boolean isOpenIM = true;
    public static String imPassword = "YOUR_IM_PASSWORD";
    /**
     * This is the list the comparison helpers below search and change; its entries must return a
     * non-null batch number, or equals throws.
     */
    public static List<BatchModel> comparisonBatches = new ArrayList<BatchModel>();
    public static List<String> comparisonUpdateNos = new ArrayList<String>();
    public static List<String> collectionUpdateNos = new ArrayList<String>();
    public static List<String> shopcartUpdateNos = new ArrayList<String>();
    public static List<BatchModel> collects = new ArrayList<BatchModel>();
    public static List<BatchModel> shopcartlist = new ArrayList<BatchModel>();
    public static BatchModel currentSelectedModel = null;
    public static BatchModel currentCollectionModel = null;
    public static List<BatchModel> editedSearchPageBatches = new ArrayList<BatchModel>();
    public static List<BatchModel> editedQualityPageBatches = new ArrayList<BatchModel>();
    public static List<BatchModel> editedCollectionPageBatches = new ArrayList<BatchModel>();
    public static List<MyBatchViewModel> myStoreList = new ArrayList<MyBatchViewModel>();
    public static List<MyBatchViewModel> myAreaList = new ArrayList<MyBatchViewModel>();
    public static List<WarehouseModel> localWarehouselist = new ArrayList<WarehouseModel>();
    public static boolean isRefreshMyBatch = false;
    public static String gzipFlag = null;
    public static List<SortTypeModel> yearSortList = new ArrayList<SortTypeModel>();
    public static String selectedYearCode;

    public static String timeStamp = "";
    public static HashMap<String, SparseArray<Object>> profileMap = new HashMap<String, SparseArray<Object>>();

    public static List<FilterModel> serchTags = new ArrayList<FilterModel>();
    public static List<FilterModel> huojiaTags = new ArrayList<FilterModel>();
    //南疆、北疆下属的产地
    public static Map<String, List<FilterModel>> subAddresses = new HashMap<String, List<FilterModel>>();

    //旧版登录的用户和设备id
    public static UserModel loginedUserModel;
    public static String clientId;

    /**
     * Merges one batch into a list. Every entry whose batch number matches gets the new warehouse,
     * price, price type and inventory status copied in. Only when none matched is addedModel
     * itself appended. For example, with a list holding batch "A" and an incoming "A", the
     * existing object is updated and the list size stays 1.
     */
    public static void updateAlreadyAddedbatch(List<BatchModel> containers, BatchModel addedModel) {
        boolean isContained = false;
        for (BatchModel alModel : containers) {
            if (alModel.getBatchNo().equals(addedModel.getBatchNo())) {
                alModel.setWareHouseId(addedModel.getWareHouseId());
                alModel.setWareHouseName(addedModel.getWareHouseName());
                alModel.setDefaultPrice(addedModel.getDefaultPrice());
                alModel.setPrizeType(addedModel.getPrizeType());
                alModel.setInventorySatus(addedModel.getInventorySatus());
                isContained = true;
            }
        }
        if (!isContained) {
            containers.add(addedModel);
        }
    }

    /**
     * Changes only the first comparison entry with this batch number; if none matches, nothing
     * happens.
     */
    public static void UpdateComparisonBatchForFavStatus(String productId, boolean status) {
        for (BatchModel batch : comparisonBatches) {
            if (batch.getBatchNo().equals(productId)) {
                batch.setHasAddFav(status);
                break;
            }
        }
    }

    public static void UpdateComparisonBatchForShopStatus(String productId, boolean status) {
        for (BatchModel batch : comparisonBatches) {
            if (batch.getBatchNo().equals(productId)) {
                batch.setHasAddShopcart(status);
                break;
            }
        }
    }

    /**
     * The status string is stored as given and is not checked against InventoryStatus names.
     */
    public static void UpdateComparisonBatchForInventoryStatus(String productId, String status) {
        for (BatchModel batch : comparisonBatches) {
            if (batch.getBatchNo().equals(productId)) {
                batch.setInventorySatus(status);
                break;
            }
        }
    }

    /**
     * Removing from the list inside a for-each loop is only allowed because break follows at once;
     * iterating again after the remove would throw ConcurrentModificationException. Only the first
     * match is removed.
     */
    public static void removeComparisonBatch(BatchModel selectedBatch) {
        for (BatchModel batch : comparisonBatches) {
            if (batch.getBatchNo().equals(selectedBatch.getBatchNo())) {
                comparisonBatches.remove(batch);
                break;
            }
        }
    }

    /**
     * Clears the favorite flag on the matching comparison entry, so comparison stays in step after
     * the item leaves collects.
     */
    public static void sychComparisonDataFromRemovedCollection(String productId) {
        for (BatchModel checkedModel : comparisonBatches) {
            if (checkedModel.getBatchNo().equals(productId)) {
                checkedModel.setHasAddFav(false);
                break;
            }
        }
    }

    public static void sychComparisonDataFromRemovedShopcart(String productId) {
        for (BatchModel checkedModel : comparisonBatches) {
            if (checkedModel.getBatchNo().equals(productId)) {
                checkedModel.setHasAddShopcart(false);
                break;
            }

        }
    }

    /**
     * Overwrites price type, status and warehouse id on the first matching comparison entry. The
     * warehouse name is kept unless the new one is non-empty and not the text "null".
     */
    public static void updateEditBatchModelForComparision(String productId, String priceType, String status, String selectedWareHouseId, String selectedWareHouseName, String price) {
        for (BatchModel checkedModel : comparisonBatches) {
            if (checkedModel.getBatchNo().equals(productId)) {
                checkedModel.setPrizeType(priceType);
                checkedModel.setInventorySatus(status);
                checkedModel.setWareHouseId(selectedWareHouseId);
                if (selectedWareHouseName != null && !selectedWareHouseName.isEmpty() && !selectedWareHouseName.equals("null"))
                    checkedModel.setWareHouseName(selectedWareHouseName);
                // A null or blank price becomes "0.00", which parses to 0.0. A value such as
                // "15200.5" parses as-is, and text that is not a number throws
                // NumberFormatException.
                checkedModel.setDefaultPrice(Double.valueOf((price == null || price.trim().isEmpty()) ? "0.00" : price));
                break;
            }
        }
    }

    /**
     * Uses Iterator.remove, so every entry with this batch number is dropped, including
     * duplicates, without a concurrent modification error.
     */
    public static void removeCollectionModel(String productId) {
        for (Iterator<BatchModel> it = collects.iterator(); it.hasNext(); ) {
            BatchModel model = it.next();
            if (model.getBatchNo().equals(productId)) {
                it.remove();
            }
        }
    }

    public static void removeShopCartModel(String productId) {
        for (Iterator<BatchModel> it = shopcartlist.iterator(); it.hasNext(); ) {
            BatchModel model = it.next();
            if (model.getBatchNo().equals(productId)) {
                it.remove();
            }
        }
    }

    /**
     * Drops every cart entry flagged as selected and keeps the rest.
     */
    public static void removeShopCartModelForOrder() {
        for (Iterator<BatchModel> it = shopcartlist.iterator(); it.hasNext(); ) {
            BatchModel model = it.next();
            if (model.isHasSelectedInShopCart()) {
                it.remove();
            }
        }
    }

    /**
     * Linear scan of the cart that returns true at the first matching batch number and false for
     * an empty list.
     */
    public static boolean hasShopCart(String productId) {
        boolean hasShopCart = false;
        for (BatchModel collectionModel : shopcartlist) {
            if (collectionModel.getBatchNo().equals(productId)) {
                hasShopCart = true;
                break;
            }
        }
        return hasShopCart;
    }

    public static boolean hasCollected(String productId) {
        boolean hasCollected = false;
        for (BatchModel collectionModel : collects) {
            if (collectionModel.getBatchNo().equals(productId)) {
                hasCollected = true;
                break;
            }
        }
        return hasCollected;
    }


    /**
     * Same scan over comparisonBatches; true means the batch is already being compared.
     */
    public static boolean checkComparisonStatus(String productId) {
        boolean isGoingOn = false;
        for (BatchModel batch : comparisonBatches) {
            if (batch.getBatchNo().equals(productId)) {
                isGoingOn = true;
                break;
            }
        }
        return isGoingOn;
    }

    /** app配置的一些 **/
    public static boolean openAppConfig = true;
    public static String needShowUpdate = "NO";


    //定义一个共有的线程池
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(10, 50, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(100));

}

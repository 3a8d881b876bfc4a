/*
 * Carries one batch as plain data: identifiers, owner and warehouse, the storing, producing and
 * checking companies, weights, wet and dust percentages, a default price, per-package readings and
 * flags for how the batch is marked in lists. Accessors only store and return fields; nothing is
 * computed or checked, so callers must keep related values consistent themselves. A batch can hold
 * child batches in batchlist and its packages in packages. ApplyBatchModel extends it with request
 * fields.
 */
package com.yt.mianzhuang.model;

import java.util.ArrayList;
import java.util.List;

public class BatchModel extends BaseModel {
  /**
   * productId, originalSource, batchNo, wareHouseId, ownerId and type start as null, while
   * category starts empty, so code reading them must handle null.
   */
  private String productId, originalSource, category = "", batchNo, wareHouseId, ownerId, type;
  /**
   * Child batches of the same class; null until setBatchlist is called. It may also hold
   * ApplyBatchModel entries, since that class extends this one.
   */
  private List<BatchModel> batchlist;
  /**
   * These strings start empty rather than null, so an unset value reads as "".
   */
  private String batchSizeInBundle = "", releaseDate = "", yearCode = "", displayType = "";
  private String colorLevelPctDetail = "", avgLength = "", avgMicronaireValue = "";
  private String ownerName = "", wareHouseName = "", companyStorage = "", companyProduce = "";
  /**
   * origin and bundleNo start null, unlike the empty-string fields declared with them.
   */
  private String companyCheck = "", areaProduce = "", cottonType = "", origin, bundleNo;
  /**
   * All of these are doubles that start at 0.0 and are stored as given, with no unit or range
   * checks.
   */
  private double weightTrunk, weightScale, weightNetPackage, weightGross, weightTare, weightPublic,
      precentWet, percentDust, defaultPrice;
  /**
   * weightNoPackage is an int, unlike the other weights, so only whole numbers can be stored in
   * it; packageSize and seqNumber also start at 0.
   */
  private int weightNoPackage, packageSize, seqNumber;
  /**
   * checkDate and prizeType start empty, while inventorySatus and defaultPriceLastUpdateTime start
   * null; all are kept as strings, with no date parsing here.
   */
  private String checkDate = "", prizeType = "", inventorySatus, defaultPriceLastUpdateTime;
  private double amount;
  /**
   * Boolean marks that start false and are only stored here; setting one never changes another, so
   * keeping them in step is left to the caller.
   */
  private boolean hasAddFav, hasAddShopcart, hasAddComparison, hasDisplay, checked,
      isBundle, hasSelectedInCollection, hasSelectedInMyBatch, hasSelectedInShopCart;
  /**
   * Starts as an empty list, so getPackages returns non-null on a new object. setPackages stores
   * whatever reference it is given, which can be null.
   */
  private List<BatchPackage> packages = new ArrayList<BatchPackage>();
  /**
   * Public fields with no accessors: state starts null and distance starts empty.
   */
  public String state, distance = "";

  /**
   * Exposed through getSummary and setSummary, so bean-style tools see a property named summary
   * rather than batchSummary; it is null until set.
   */
  private BatchSummary batchSummary;


  public boolean isHasSelectedInShopCart() {
    return hasSelectedInShopCart;
  }

  public void setHasSelectedInShopCart(boolean hasSelectedInShopCart) {
    this.hasSelectedInShopCart = hasSelectedInShopCart;
  }

  public String getOriginalSource() {
    return originalSource;
  }

  public void setOriginalSource(String originalSource) {
    this.originalSource = originalSource;
  }

  public String getColorLevelPctDetail() {
    return colorLevelPctDetail;
  }

  public void setColorLevelPctDetail(String colorLevelPctDetail) {
    this.colorLevelPctDetail = colorLevelPctDetail;
  }

  public String getAreaProduce() {
    return areaProduce;
  }

  public void setAreaProduce(String areaProduce) {
    this.areaProduce = areaProduce;
  }

  public String getDisplayType() {
    return displayType;
  }

  public void setDisplayType(String displayType) {
    this.displayType = displayType;
  }

  public String getYearCode() {
    return yearCode;
  }

  public void setYearCode(String yearCode) {
    this.yearCode = yearCode;
  }

  public String getReleaseDate() {
    return releaseDate;
  }

  public void setReleaseDate(String releaseDate) {
    this.releaseDate = releaseDate;
  }

  /**
   * Getter for the isBundle field; together with setBundle, bean-style tools name this property
   * bundle.
   */
  public boolean isBundle() {
    return isBundle;
  }


  public void setBundle(boolean isBundle) {
    this.isBundle = isBundle;
  }


  public String getBatchSizeInBundle() {
    return batchSizeInBundle;
  }


  public void setBatchSizeInBundle(String batchSizeInBundle) {
    this.batchSizeInBundle = batchSizeInBundle;
  }


  /**
   * Returns the stored list itself, so adding or removing entries through it changes this batch.
   */
  public List<BatchModel> getBatchlist() {
    return batchlist;
  }


  public void setBatchlist(List<BatchModel> batchlist) {
    this.batchlist = batchlist;
  }


  public String getCategory() {
    return category;
  }


  public void setCategory(String category) {
    this.category = category;
  }


  public String getType() {
    return type;
  }


  public void setType(String type) {
    this.type = type;
  }


  public String getBundleNo() {
    return bundleNo;
  }


  public void setBundleNo(String bundleNo) {
    this.bundleNo = bundleNo;
  }


  public String getOrigin() {
    return origin;
  }


  public void setOrigin(String origin) {
    this.origin = origin;
  }


  public String getDefaultPriceLastUpdateTime() {
    return defaultPriceLastUpdateTime;
  }


  public void setDefaultPriceLastUpdateTime(String defaultPriceLastUpdateTime) {
    this.defaultPriceLastUpdateTime = defaultPriceLastUpdateTime;
  }


  /**
   * The accessor names follow the field spelling, so the bean property is inventorySatus.
   */
  public String getInventorySatus() {
    return inventorySatus;
  }


  public void setInventorySatus(String inventorySatus) {
    this.inventorySatus = inventorySatus;
  }


  /**
   * Returns the same list object held in packages, so changes made through it change this batch's
   * packages.
   */
  public List<BatchPackage> getPackages() {
    return packages;
  }


  public void setPackages(List<BatchPackage> packages) {
    this.packages = packages;
  }


  public BatchSummary getSummary() {
    return batchSummary;
  }


  public void setSummary(BatchSummary summary) {
    this.batchSummary = summary;
  }


  public int getSeqNumber() {
    return seqNumber;
  }


  public void setSeqNumber(int seqNumber) {
    this.seqNumber = seqNumber;
  }


  public String getProductId() {
    return productId;
  }


  public void setProductId(String productId) {
    this.productId = productId;
  }


  public String getBatchNo() {
    return batchNo;
  }


  public void setBatchNo(String batchNo) {
    this.batchNo = batchNo;
  }


  public String getOwnerName() {
    return ownerName;
  }


  public void setOwnerName(String ownerName) {
    this.ownerName = ownerName;
  }


  public String getOwnerId() {
    return ownerId;
  }


  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }


  public String getWareHouseName() {
    return wareHouseName;
  }


  public void setWareHouseName(String wareHouseName) {
    this.wareHouseName = wareHouseName;
  }


  public String getWareHouseId() {
    return wareHouseId;
  }


  public void setWareHouseId(String wareHouseId) {
    this.wareHouseId = wareHouseId;
  }


  public String getCompanyStorage() {
    return companyStorage;
  }


  public void setCompanyStorage(String companyStorage) {
    this.companyStorage = companyStorage;
  }


  public String getCompanyProduce() {
    return companyProduce;
  }


  public void setCompanyProduce(String companyProduce) {
    this.companyProduce = companyProduce;
  }


  public String getCompanyCheck() {
    return companyCheck;
  }


  public void setCompanyCheck(String companyCheck) {
    this.companyCheck = companyCheck;
  }


  public double getWeightTrunk() {
    return weightTrunk;
  }


  public void setWeightTrunk(double weightTrunk) {
    this.weightTrunk = weightTrunk;
  }


  public double getWeightNetPackage() {
    return weightNetPackage;
  }


  public void setWeightNetPackage(double weightNetPackage) {
    this.weightNetPackage = weightNetPackage;
  }


  public double getWeightGross() {
    return weightGross;
  }


  public void setWeightGross(double weightGross) {
    this.weightGross = weightGross;
  }


  public double getWeightPublic() {
    return weightPublic;
  }


  public void setWeightPublic(double weightPublic) {
    this.weightPublic = weightPublic;
  }


  /**
   * The accessors keep the field's spelling, so the bean property is precentWet.
   */
  public double getPrecentWet() {
    return precentWet;
  }


  public void setPrecentWet(double precentWet) {
    this.precentWet = precentWet;
  }


  /**
   * Returned as an int, unlike the double weights around it.
   */
  public int getWeightNoPackage() {
    return weightNoPackage;
  }


  public void setWeightNoPackage(int weightNoPackage) {
    this.weightNoPackage = weightNoPackage;
  }


  public double getPercentDust() {
    return percentDust;
  }


  public void setPercentDust(double percentDust) {
    this.percentDust = percentDust;
  }


  public double getWeightTare() {
    return weightTare;
  }


  public void setWeightTare(double weightTare) {
    this.weightTare = weightTare;
  }


  public double getWeightScale() {
    return weightScale;
  }


  public void setWeightScale(double weightScale) {
    this.weightScale = weightScale;
  }


  public String getCottonType() {
    return cottonType;
  }


  public void setCottonType(String cottonType) {
    this.cottonType = cottonType;
  }


  public int getPackageSize() {
    return packageSize;
  }


  public void setPackageSize(int packageSize) {
    this.packageSize = packageSize;
  }


  public String getCheckDate() {
    return checkDate;
  }


  public void setCheckDate(String checkDate) {
    this.checkDate = checkDate;
  }


  /**
   * defaultPriceLastUpdateTime sits beside this value, but setting the price does not update that
   * time.
   */
  public double getDefaultPrice() {
    return defaultPrice;
  }


  public void setDefaultPrice(double defaultPrice) {
    this.defaultPrice = defaultPrice;
  }


  public String getPrizeType() {
    return prizeType;
  }


  public void setPrizeType(String prizeType) {
    this.prizeType = prizeType;
  }


  /**
   * amount starts at 0.0 and is not derived from the weights or price here.
   */
  public double getAmount() {
    return amount;
  }


  public void setAmount(double amount) {
    this.amount = amount;
  }


  public boolean isHasAddFav() {
    return hasAddFav;
  }


  public void setHasAddFav(boolean hasAddFav) {
    this.hasAddFav = hasAddFav;
  }


  public boolean isHasAddShopcart() {
    return hasAddShopcart;
  }


  public void setHasAddShopcart(boolean hasAddShopcart) {
    this.hasAddShopcart = hasAddShopcart;
  }


  public boolean isHasAddComparison() {
    return hasAddComparison;
  }


  public void setHasAddComparison(boolean hasAddComparison) {
    this.hasAddComparison = hasAddComparison;
  }


  public boolean isHasDisplay() {
    return hasDisplay;
  }


  public void setHasDisplay(boolean hasDisplay) {
    this.hasDisplay = hasDisplay;
  }


  /**
   * checked is independent of the hasSelectedIn... flags; nothing here links them.
   */
  public boolean isChecked() {
    return checked;
  }


  public void setChecked(boolean checked) {
    this.checked = checked;
  }


  public boolean isHasSelectedInMyBatch() {
    return hasSelectedInMyBatch;
  }


  public void setHasSelectedInMyBatch(boolean hasSelectedInMyBatch) {
    this.hasSelectedInMyBatch = hasSelectedInMyBatch;
  }


  /**
   * Last of the list-marking flags; like the others it is only stored and returned.
   */
  public boolean isHasSelectedInCollection() {
    return hasSelectedInCollection;
  }


  public void setHasSelectedInCollection(boolean hasSelectedInCollection) {
    this.hasSelectedInCollection = hasSelectedInCollection;
  }



}

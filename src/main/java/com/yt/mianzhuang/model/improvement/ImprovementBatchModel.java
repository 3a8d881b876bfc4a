/*
 * Holds one record's descriptive, weight, price and quality-test values as a mutable bean. Each
 * private field has a matching getter and setter that read or write it as is, with no checks or
 * conversion. Two fields, distance and state, are also public, so code can write them directly.
 * String fields given "" never read as null until a setter stores null; the other String fields
 * start null. Numeric fields start at zero and boolean fields start false.
 */
package com.yt.mianzhuang.model.improvement;

import com.yt.mianzhuang.model.BaseModel;

/**
 * Fields are declared in several places through the class body, often after the accessors that use
 * them. Java resolves them whatever the order, but any new accessor must name an existing field
 * exactly.
 */
public class ImprovementBatchModel extends BaseModel {

    /**
     * On a fresh instance getCategory() returns "", while getType(), getBundleNo() and getOrigin()
     * return null, because those fields have no initializer.
     */
    private String category = "";
    private String type;
    private String bundleNo;
    private String origin;
    /**
     * Keep the spelling inventorySatus as it stands. The accessor names come from it, and any code
     * that looks the property up by name must use this exact spelling.
     */
    private String inventorySatus;
    /**
     * This is a primitive int, so an unset sequence number reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    private int seqNumber;
    private String productId;
    private String batchNo;
    /**
     * The names default to "" but the matching ids default to null. A fresh record therefore shows
     * a blank owner name alongside a null owner id.
     */
    private String ownerName = "";
    private String ownerId;
    private String wareHouseName = "";
    private String wareHouseId;
    private String companyStorage = "";
    private String companyProduce = "";
    private String companyCheck = "";
    /**
     * These weights are doubles that start at 0.0. No method here relates gross, tare, net or
     * public weight to one another; each holds only what its setter stored.
     */
    private double weightTrunk;
    private double weightNetPackage;
    private double weightGross;
    private double weightPublic;
    private double percentWet;
    /**
     * Unlike the neighbouring weights, weightNoPackage is an int, so its setter only takes whole
     * numbers. A caller holding 12.7 must convert it first, and a plain cast stores 12.
     */
    private int weightNoPackage;
    private double percentDust;
    private double weightTare;
    private double weightScale;
    private String cottonType = "";
    /**
     * packageSize is an int that starts at 0 and is stored without any range check.
     */
    private int packageSize;
    /**
     * The check date is kept as text with no format enforced. Comparing or sorting these values is
     * up to the caller.
     */
    private String checkDate = "";
    /**
     * This is a primitive double, so an unset price reads as 0.0 and can never be null, unlike the
     * boxed price in BatchUpdateModel.
     */
    private double defaultPrice;
    private String prizeType = "";
    /**
     * This field is public and also has accessors. A direct assignment and setDistance write the
     * same field, and getDistance sees both.
     */
    public java.lang.String distance = "";
    /**
     * No method here derives amount from defaultPrice or from the weights. It returns whatever the
     * last setAmount call stored, or 0.0.
     */
    private double amount;
    private boolean checked;
    /**
     * The field is named isBundle, but its accessors are isBundle() and setBundle(boolean), so
     * JavaBeans introspection reports the property as bundle. For example, setBundle(true)
     * followed by isBundle() returns true.
     */
    private boolean isBundle;
    /**
     * Although named a size, this is held as text starting at "", so any numeric use needs parsing
     * by the caller.
     */
    private String batchSizeInBundle = "";
    /**
     * Like checkDate, the release date and year code are free text starting at "", with no format
     * or range enforced.
     */
    private String releaseDate = "";
    private String yearCode = "";
    private String displayType = "";
    private String areaProduce = "";

    /**
     * These accessors read and write fields declared below them; the order of declarations has no
     * effect on how they behave.
     */
    public double getQualityLevelP1() {
        return qualityLevelP1;
    }

    public void setQualityLevelP1(double qualityLevelP1) {
        this.qualityLevelP1 = qualityLevelP1;
    }

    public double getQualityLevelP2() {
        return qualityLevelP2;
    }

    public void setQualityLevelP2(double qualityLevelP2) {
        this.qualityLevelP2 = qualityLevelP2;
    }

    public double getQualityLevelP3() {
        return qualityLevelP3;
    }

    public void setQualityLevelP3(double qualityLevelP3) {
        this.qualityLevelP3 = qualityLevelP3;
    }

    /**
     * The three quality-level doubles start at 0.0, and nothing here checks their range or makes
     * them sum to a total.
     */
    private double qualityLevelP1;
    private double qualityLevelP2;
    private double qualityLevelP3;
    /**
     * originalSource has no initializer, so it reads null until set. That differs from
     * colorLevelPctDetail, which starts as "".
     */
    private String originalSource;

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

    /**
     * Starts as "" so that a fresh record returns an empty detail string rather than null.
     */
    private String colorLevelPctDetail = "";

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

    public boolean isBundle() {
        return isBundle;
    }

    /**
     * The parameter is named bundle rather than isBundle, so the assignment reaches the field
     * without needing this.
     */
    public void setBundle(boolean bundle) {
        isBundle = bundle;
    }

    public String getBatchSizeInBundle() {
        return batchSizeInBundle;
    }

    public void setBatchSizeInBundle(String batchSizeInBundle) {
        this.batchSizeInBundle = batchSizeInBundle;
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

    public String getInventorySatus() {
        return inventorySatus;
    }

    public void setInventorySatus(String inventorySatus) {
        this.inventorySatus = inventorySatus;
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

    public double getPercentWet() {
        return percentWet;
    }

    public void setPercentWet(double percentWet) {
        this.percentWet = percentWet;
    }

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

    public double getDefaultPrice() {
        return defaultPrice;
    }

    /**
     * Takes a primitive, so a caller passing a null Double would fail while unboxing before this
     * method runs.
     */
    public void setDefaultPrice(double defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public String getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(String prizeType) {
        this.prizeType = prizeType;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public java.lang.String getDistance() {
        return distance;
    }

    /**
     * Same field that code outside the class can assign directly, because distance is public.
     */
    public void setDistance(java.lang.String distance) {
        this.distance = distance;
    }

    /**
     * Reads the public field state declared at the end of the class. It is null until setState or
     * a direct assignment stores a value.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public double getMicronaireLevelB2() {
        return micronaireLevelB2;
    }

    public void setMicronaireLevelB2(double micronaireLevelB2) {
        this.micronaireLevelB2 = micronaireLevelB2;
    }

    public double getYellowLevel1() {
        return yellowLevel1;
    }

    public void setYellowLevel1(double yellowLevel1) {
        this.yellowLevel1 = yellowLevel1;
    }

    public double getYellowLevel2() {
        return yellowLevel2;
    }

    public void setYellowLevel2(double yellowLevel2) {
        this.yellowLevel2 = yellowLevel2;
    }

    public double getLightYelLevel1() {
        return lightYelLevel1;
    }

    public void setLightYelLevel1(double lightYelLevel1) {
        this.lightYelLevel1 = lightYelLevel1;
    }

    public double getLightYelLevel2() {
        return lightYelLevel2;
    }

    public void setLightYelLevel2(double lightYelLevel2) {
        this.lightYelLevel2 = lightYelLevel2;
    }

    public double getLightYelLevel3() {
        return lightYelLevel3;
    }

    public void setLightYelLevel3(double lightYelLevel3) {
        this.lightYelLevel3 = lightYelLevel3;
    }

    public double getWhiteLevel1() {
        return whiteLevel1;
    }

    public void setWhiteLevel1(double whiteLevel1) {
        this.whiteLevel1 = whiteLevel1;
    }

    public double getWhiteLevel2() {
        return whiteLevel2;
    }

    public void setWhiteLevel2(double whiteLevel2) {
        this.whiteLevel2 = whiteLevel2;
    }

    public double getWhiteLevel3() {
        return whiteLevel3;
    }

    public void setWhiteLevel3(double whiteLevel3) {
        this.whiteLevel3 = whiteLevel3;
    }

    public double getWhiteLevel4() {
        return whiteLevel4;
    }

    public void setWhiteLevel4(double whiteLevel4) {
        this.whiteLevel4 = whiteLevel4;
    }

    public double getWhiteLevel5() {
        return whiteLevel5;
    }

    public void setWhiteLevel5(double whiteLevel5) {
        this.whiteLevel5 = whiteLevel5;
    }

    public double getLessDtyLevel1() {
        return lessDtyLevel1;
    }

    public void setLessDtyLevel1(double lessDtyLevel1) {
        this.lessDtyLevel1 = lessDtyLevel1;
    }

    public double getLessDtyLevel2() {
        return lessDtyLevel2;
    }

    public void setLessDtyLevel2(double lessDtyLevel2) {
        this.lessDtyLevel2 = lessDtyLevel2;
    }

    public double getLessDtyLevel3() {
        return lessDtyLevel3;
    }

    public void setLessDtyLevel3(double lessDtyLevel3) {
        this.lessDtyLevel3 = lessDtyLevel3;
    }

    public double getPctAvgPlusB() {
        return pctAvgPlusB;
    }

    public void setPctAvgPlusB(double pctAvgPlusB) {
        this.pctAvgPlusB = pctAvgPlusB;
    }

    /**
     * The main micronaire level is a String, while the individual micronaire level fields are
     * doubles. The class does not derive one from the others.
     */
    public String getMainMicronaireLevel() {
        return mainMicronaireLevel;
    }

    public void setMainMicronaireLevel(String mainMicronaireLevel) {
        this.mainMicronaireLevel = mainMicronaireLevel;
    }

    public double getAvgMicronaireValue() {
        return avgMicronaireValue;
    }

    public void setAvgMicronaireValue(double avgMicronaireValue) {
        this.avgMicronaireValue = avgMicronaireValue;
    }

    public double getMicronaireLevelC2() {
        return micronaireLevelC2;
    }

    public void setMicronaireLevelC2(double micronaireLevelC2) {
        this.micronaireLevelC2 = micronaireLevelC2;
    }

    public double getMicronaireLevelB1() {
        return micronaireLevelB1;
    }

    public void setMicronaireLevelB1(double micronaireLevelB1) {
        this.micronaireLevelB1 = micronaireLevelB1;
    }

    public double getMicronaireLevelC1() {
        return micronaireLevelC1;
    }

    public void setMicronaireLevelC1(double micronaireLevelC1) {
        this.micronaireLevelC1 = micronaireLevelC1;
    }

    public double getMicronaireLevelA() {
        return micronaireLevelA;
    }

    public void setMicronaireLevelA(double micronaireLevelA) {
        this.micronaireLevelA = micronaireLevelA;
    }

    public double getPctMaxStrength() {
        return pctMaxStrength;
    }

    public void setPctMaxStrength(double pctMaxStrength) {
        this.pctMaxStrength = pctMaxStrength;
    }

    public double getPctMinStrength() {
        return pctMinStrength;
    }

    public void setPctMinStrength(double pctMinStrength) {
        this.pctMinStrength = pctMinStrength;
    }

    public double getPctAvgStrength() {
        return pctAvgStrength;
    }

    public void setPctAvgStrength(double pctAvgStrength) {
        this.pctAvgStrength = pctAvgStrength;
    }

    public double getPercentAvgWet() {
        return percentAvgWet;
    }

    public void setPercentAvgWet(double percentAvgWet) {
        this.percentAvgWet = percentAvgWet;
    }

    public double getPercentAvgDust() {
        return percentAvgDust;
    }

    public void setPercentAvgDust(double percentAvgDust) {
        this.percentAvgDust = percentAvgDust;
    }

    public double getPctAvgRd() {
        return pctAvgRd;
    }

    public void setPctAvgRd(double pctAvgRd) {
        this.pctAvgRd = pctAvgRd;
    }

    public String getQualityFlag() {
        return qualityFlag;
    }

    public void setQualityFlag(String qualityFlag) {
        this.qualityFlag = qualityFlag;
    }

    /**
     * mainColorLevel is text, while mainLengthLevel below is a double. Each holds only what its
     * own setter stored.
     */
    public String getMainColorLevel() {
        return mainColorLevel;
    }

    public void setMainColorLevel(String mainColorLevel) {
        this.mainColorLevel = mainColorLevel;
    }

    /**
     * Both counts are ints that start at 0, and nothing ties numberChecked to numberProduce.
     */
    public int getNumberChecked() {
        return numberChecked;
    }

    public void setNumberChecked(int numberChecked) {
        this.numberChecked = numberChecked;
    }

    public int getNumberProduce() {
        return numberProduce;
    }

    public void setNumberProduce(int numberProduce) {
        this.numberProduce = numberProduce;
    }

    public double getMainLengthLevel() {
        return mainLengthLevel;
    }

    public void setMainLengthLevel(double mainLengthLevel) {
        this.mainLengthLevel = mainLengthLevel;
    }

    public double getAvgLength() {
        return avgLength;
    }

    public void setAvgLength(double avgLength) {
        this.avgLength = avgLength;
    }

    public double getPctAvgLength() {
        return pctAvgLength;
    }

    public void setPctAvgLength(double pctAvgLength) {
        this.pctAvgLength = pctAvgLength;
    }

    public double getPctMaxLength() {
        return pctMaxLength;
    }

    public void setPctMaxLength(double pctMaxLength) {
        this.pctMaxLength = pctMaxLength;
    }

    public double getPctMinLength() {
        return pctMinLength;
    }

    public void setPctMinLength(double pctMinLength) {
        this.pctMinLength = pctMinLength;
    }

    /**
     * The eight millimetre-length fields, mm25Length to mm32Length, are independent doubles
     * starting at 0.0. Nothing checks that they add up to any total or match avgLength.
     */
    public double getMm25Length() {
        return mm25Length;
    }

    public void setMm25Length(double mm25Length) {
        this.mm25Length = mm25Length;
    }

    public double getMm26Length() {
        return mm26Length;
    }

    public void setMm26Length(double mm26Length) {
        this.mm26Length = mm26Length;
    }

    public double getMm27Length() {
        return mm27Length;
    }

    public void setMm27Length(double mm27Length) {
        this.mm27Length = mm27Length;
    }

    public double getMm28Length() {
        return mm28Length;
    }

    public void setMm28Length(double mm28Length) {
        this.mm28Length = mm28Length;
    }

    public double getMm29Length() {
        return mm29Length;
    }

    public void setMm29Length(double mm29Length) {
        this.mm29Length = mm29Length;
    }

    public double getMm30Length() {
        return mm30Length;
    }

    public void setMm30Length(double mm30Length) {
        this.mm30Length = mm30Length;
    }

    public double getMm31Length() {
        return mm31Length;
    }

    public void setMm31Length(double mm31Length) {
        this.mm31Length = mm31Length;
    }

    public double getMm32Length() {
        return mm32Length;
    }

    public void setMm32Length(double mm32Length) {
        this.mm32Length = mm32Length;
    }

    /**
     * qualityFlag and mainColorLevel have no initializer, so they read null on a fresh instance.
     */
    private String qualityFlag;
    private String mainColorLevel;
    private int numberChecked;
    private int numberProduce;
    private double mainLengthLevel;
    private double avgLength;
    private double pctAvgLength;
    private double pctMaxLength;
    private double pctMinLength;
    private double mm25Length;
    private double mm26Length;
    private double mm27Length;
    private double mm28Length;
    private double mm29Length;
    private double mm30Length;
    private double mm31Length;
    private double mm32Length;
    /**
     * No method sums per-record weights into these totals. Each qtySum field starts at 0.0 and
     * holds only what its own setter stored.
     */
    private double qtySumGross;
    private double qtySumNet;
    private double qtySumPublic;
    private double qtySumTare;

    public double getQtySumGross() {
        return qtySumGross;
    }

    public void setQtySumGross(double qtySumGross) {
        this.qtySumGross = qtySumGross;
    }

    public double getQtySumNet() {
        return qtySumNet;
    }

    public void setQtySumNet(double qtySumNet) {
        this.qtySumNet = qtySumNet;
    }

    public double getQtySumPublic() {
        return qtySumPublic;
    }

    public void setQtySumPublic(double qtySumPublic) {
        this.qtySumPublic = qtySumPublic;
    }

    public double getQtySumTare() {
        return qtySumTare;
    }

    public void setQtySumTare(double qtySumTare) {
        this.qtySumTare = qtySumTare;
    }

    /**
     * The colour, micronaire, strength, moisture, dust and reflectance values below are doubles
     * starting at 0.0. Nothing checks grouped levels, such as whiteLevel1 to whiteLevel5, against
     * each other, so consistency is up to the code that fills them.
     */
    private double lightYelLevel1;
    private double lightYelLevel2;
    private double lightYelLevel3;
    private double whiteLevel1;
    private double whiteLevel2;
    private double whiteLevel3;
    private double whiteLevel4;
    private double whiteLevel5;
    private double yellowLevel1;
    private double yellowLevel2;
    private double micronaireLevelB2;
    private double lessDtyLevel1;
    private double lessDtyLevel2;
    private double lessDtyLevel3;
    private double pctAvgPlusB;
    /**
     * The only String among these fields; it has no initializer and so reads null until set.
     */
    private String mainMicronaireLevel;
    private double avgMicronaireValue;
    private double micronaireLevelC2;
    private double micronaireLevelB1;
    private double micronaireLevelC1;
    private double micronaireLevelA;
    private double pctMaxStrength;
    private double pctMinStrength;
    private double pctAvgStrength;
    private double percentAvgWet;
    private double percentAvgDust;
    private double pctAvgRd;
    /**
     * This field is public as well as exposed through getState and setState, so writes by either
     * path are visible to both.
     */
    public String state;
}

/*
 * Holds one batch's summary figures as plain mutable properties: weight totals, produced and
 * checked counts, per-grade color figures, micronaire classes, length buckets, and averages and
 * extremes of length, strength and other measures. No member computes anything. Each getter
 * returns its field and each setter overwrites it, so every value comes from whatever code fills
 * the object, and setters may be called in any order. Numeric fields read 0 until set and the
 * three text fields read null.
 */
package com.yt.mianzhuang.model;

/**
 * 批次汇总信息模型
 *
 */
public class BatchSummary extends BaseModel {

	/**
	 * The four weight totals are independent. No setter checks that gross equals net plus tare, so
	 * a caller must keep them consistent itself.
	 */
	private double qtySumGross;
	private double qtySumNet;
	private double qtySumPublic;
	private double qtySumTare;
	/**
	 * These counts are ints, not doubles like the other figures, so they hold whole numbers only
	 * and read 0 until set.
	 */
	private int numberProduce;
	private int numberChecked;
	private double lessDtyLevel1; // 灰仓1的比例
	private double lessDtyLevel2; // 灰仓2的比例
	private double lessDtyLevel3;
	private double whiteLevel1; // 白棉级
	private double whiteLevel2;
	private double whiteLevel3;
	private double whiteLevel4;
	private double whiteLevel5;
	private double lightYelLevel1; // 淡点黄色
	private double lightYelLevel2;
	private double lightYelLevel3;
	private double yellowLevel1; // 黄色
	private double yellowLevel2;
	/**
	 * Like every double here, an unset value reads 0.0, which a reader cannot tell apart from a
	 * measured zero.
	 */
	private double pctAvgPlusB;  //+b平均
	// 主要等级
	private String mainColorLevel;
	/**
	 * Unlike the color and micronaire main levels, which are Strings, this main level is a double.
	 * Callers pass a number here and free text there.
	 */
	private double mainLengthLevel;
	private String mainMicronaireLevel;// 主要马值等级
	/**
	 * The plain average and the pct-prefixed average are separate fields, and nothing derives one
	 * from the other.
	 */
	private double avgLength;
	private double avgMicronaireValue;// 平均马值
	/**
	 * No check keeps min at or below avg at or below max. Each of the three is stored exactly as
	 * passed, and the same holds for the strength triple below.
	 */
	private double pctAvgLength;
	private double pctMaxLength;
	private double pctMinLength;
	private double pctAvgStrength;
	private double pctMaxStrength;
	private double pctMinStrength;
	// Dust%
	private double percentAvgDust;
	// Wet%
	private double percentAvgWet;
	/**
	 * Stored as given, with no range check, so a negative value or NaN is kept.
	 */
	private double pctAvgRd;
	/**
	 * The five micronaire class fields are independent. Setting one does not adjust the others,
	 * and nothing keeps their sum to any total.
	 */
	private double micronaireLevelA; // A:3.3-4.0
	private double micronaireLevelB1; // B1:3.1-3.2 4.1-4.2
	private double micronaireLevelB2;
	private double micronaireLevelC1; // C1:2.9-3.0 4.3-4.4
	private double micronaireLevelC2; // C2: >=4.5 <=2.8     || >= 4.6 <=2.7
	// 质量标志
	private String qualityFlag;
	// 长度等级
	private double mm25Length;
	/**
	 * The eight length buckets run in 1 mm steps and are unrelated to mainLengthLevel and
	 * avgLength. Filling them does not update those fields.
	 */
	private double mm26Length;
	private double mm27Length;
	private double mm28Length;
	private double mm29Length;
	private double mm30Length;
	private double mm31Length;
	private double mm32Length;

	/**
	 * Like every accessor in this class, this one returns the stored double unchanged, with no
	 * rounding or scaling.
	 */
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

	public String getMainColorLevel() {
		return mainColorLevel;
	}

	public void setMainColorLevel(String mainColorLevel) {
		this.mainColorLevel = mainColorLevel;
	}

	/**
	 * Returns the count as stored. Nothing compares it with numberProduce, so it may exceed it if
	 * set that way.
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

	/**
	 * Takes a double, so a fractional level such as 28.5 is kept as given.
	 */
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

	public double getQtySumGross() {
		return qtySumGross;
	}

	/**
	 * Overwrites the total outright. Adding a bale's weight means reading the current value,
	 * adding to it, then setting the sum.
	 */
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

}

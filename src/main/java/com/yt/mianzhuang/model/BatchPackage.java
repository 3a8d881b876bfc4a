/*
 * Holds one package's readings within a batch, reached through BatchModel.getPackages: percentage,
 * length, micronaire and plusB values as doubles, with their level, colour and quality grades as
 * strings.
 */
package com.yt.mianzhuang.model;

public class BatchPackage extends BaseModel {

  /**
   * Sequence number of the package; it starts at 0 and is not checked for uniqueness within a
   * batch.
   */
  private int packageSeq;
  /**
   * Readings start at 0.0 and are stored as given, with no range checks.
   */
  private double percentLength, percentStrength, percentRd, micronaireValue, length, plusB;
  /**
   * Grades start null and are separate from the numbers, so setting micronaireValue leaves
   * micronaireLevel and micronaireValueLevel unchanged.
   */
  private String lengthLevel, micronaireLevel, colorLevel, quality, micronaireValueLevel;

  public int getPackageSeq() {
    return packageSeq;
  }

  public void setPackageSeq(int packageSeq) {
    this.packageSeq = packageSeq;
  }

  public double getPercentLength() {
    return percentLength;
  }

  public void setPercentLength(double percentLength) {
    this.percentLength = percentLength;
  }

  /**
   * length is a separate reading from percentLength, and each is stored independently.
   */
  public double getLength() {
    return length;
  }

  public void setLength(double length) {
    this.length = length;
  }



  public double getPercentStrength() {
    return percentStrength;
  }

  public void setPercentStrength(double percentStrength) {
    this.percentStrength = percentStrength;
  }

  public double getPlusB() {
    return plusB;
  }

  public void setPlusB(double plusB) {
    this.plusB = plusB;
  }

  public double getPercentRd() {
    return percentRd;
  }

  public void setPercentRd(double percentRd) {
    this.percentRd = percentRd;
  }

  public double getMicronaireValue() {
    return micronaireValue;
  }

  public void setMicronaireValue(double micronaireValue) {
    this.micronaireValue = micronaireValue;
  }

  public String getLengthLevel() {
    return lengthLevel;
  }

  public void setLengthLevel(String lengthLevel) {
    this.lengthLevel = lengthLevel;
  }

  public String getMicronaireLevel() {
    return micronaireLevel;
  }

  public void setMicronaireLevel(String micronaireLevel) {
    this.micronaireLevel = micronaireLevel;
  }

  public String getColorLevel() {
    return colorLevel;
  }

  public void setColorLevel(String colorLevel) {
    this.colorLevel = colorLevel;
  }


  public String getQuality() {
    return quality;
  }

  public void setQuality(String quality) {
    this.quality = quality;
  }

  public String getMicronaireValueLevel() {
    return micronaireValueLevel;
  }

  public void setMicronaireValueLevel(String micronaireValueLevel) {
    this.micronaireValueLevel = micronaireValueLevel;
  }

}

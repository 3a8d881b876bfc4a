/*
 * One apply record: its number, status, times and remark, with its batches, pictures and
 * certificates.
 */
package com.yt.mianzhuang.model;

import java.util.List;

public class ApplyModel extends BaseModel {
  public String applyNo = "", applyNoDisplay = "", status = "", statusDisPlay = "", applyTime =
      "", finishTime = "", remark = "";
  public List<ApplyBatchModel> batchList;
  public List<ApplyFile> picList, certificateList;
}

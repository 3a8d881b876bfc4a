/*
 * Warehouse query adapter that adds nothing to MoveHouseAdapter and passes the context and list
 * straight through.
 */
package com.yt.mianzhuang.adapter;

import android.app.Activity;

import com.yt.mianzhuang.model.WarehouseModel;

import java.util.List;

/**
 * 仓库查询列表：与移库列表相同，每行显示仓库名称
 */
public class WareHouseAdapter extends MoveHouseAdapter {

	public WareHouseAdapter(Activity context, List<WarehouseModel> warehouselist) {
		super(context, warehouselist);
	}
}

/*
 * Lets the user build a cotton batch search filter from grids of toggleable options and four range
 * sliders, with every choice kept in the static MainActivity.filterCondition. onCreate first
 * builds each option list of FilterModel entries and marks those already in the shared condition.
 * It then binds the lists to grid adapters and attaches click listeners. Each click or slider move
 * changes the shared condition and calls updateLable, which recolors the clear button, starts a
 * RequestBatchTask to fetch the matching batch count, and saves the condition as JSON off the UI
 * thread. The clear button resets every model, slider and interval to the constant bounds.
 */
package com.yt.mianzhuang;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar;
import com.yahoo.mobile.client.android.util.rangeseekbar.RangeSeekBar.OnRangeSeekBarChangeListener;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.FilterModel;
import com.yt.mianzhuang.model.GridViewAdapter;
import com.yt.mianzhuang.utils.NetManager;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;
import com.yt.mianzhuang.widget.MyGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Option state lives in two places at once: the filterStatus flag on each FilterModel drives the
 * grid display, while MainActivity.filterCondition holds what is sent to the server; every handler
 * updates both together.
 */
public class BatchFilterActivity extends Activity {

	private NetManager netManager;
	private TextView batchNumerView;

	private TextView clearBtn;
	private TextView finishBtn;

	/**
	 * Holds the same FilterModel objects as the per-group lists below, not copies, so
	 * clearSelectedValues can unselect every group in one pass and the group adapters see the
	 * change.
	 */
	private List<FilterModel> allDatas = new ArrayList<FilterModel>();

	private List<FilterModel> lengthList = new ArrayList<FilterModel>();
	private List<FilterModel> colorList = new ArrayList<FilterModel>();
	private List<FilterModel> typeList = new ArrayList<FilterModel>();
	private List<FilterModel> micValueList = new ArrayList<FilterModel>();
	private List<FilterModel> yearsList = new ArrayList<FilterModel>();
	private List<FilterModel> areaList = new ArrayList<FilterModel>();
	private List<FilterModel> southernList = new ArrayList<FilterModel>();
	private List<FilterModel> northernList = new ArrayList<FilterModel>();
	private List<FilterModel> statusList = new ArrayList<FilterModel>();

	private MyGridView colorGridView;
	private MyGridView lengthGridView;
	private MyGridView cottonTypeGridView;
	private MyGridView micValueGridView;
	private MyGridView statusGridView;
	private MyGridView yearGridView;
	private MyGridView areaGridView;
	private MyGridView sourthernGridView;
	private MyGridView northernGridView;

	private LinearLayout southernLayout;
	private LinearLayout northernLayout;
	/**
	 * Set in initAreaSpecificData when any sub-address of that region is already in the condition;
	 * initView reads them once to choose the starting visibility of the two sub-area layouts.
	 */
	private boolean isShowSouthern;
	private boolean isShowNorghern;

	private GridViewAdapter colorAdapter;
	private GridViewAdapter lengthAdapter;
	private GridViewAdapter typeAdapter;
	private GridViewAdapter micValueAdapter;
	private GridViewAdapter statusAdapter;
	private GridViewAdapter yearAdapter;
	private GridViewAdapter areaAdapter;
	private GridViewAdapter southernAdapter;
	private GridViewAdapter northernAdapter;

	private RangeSeekBar<Integer> strangenSeekbar;
	private RangeSeekBar<Double> percentAvgDustSeekbar;
	private RangeSeekBar<Integer> percentAvgWetSeekbar;
	private RangeSeekBar<Integer> pctAvgLengthSeekbar;

	/**
	 * Serializes the shared filter condition in saveFilterToSharedPreference.
	 */
	Gson gson = new Gson();
	DecimalFormat df = new DecimalFormat("#####.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_filtrate);
		netManager = new NetManager(this);
		batchNumerView = (TextView) findViewById(R.id.batchNumer);

		// The data must be built before initView, because initView wraps these lists in adapters
		// and reads isShowSouthern and isShowNorghern; setItemClick needs the grids found by
		// initView, and updateLable needs clearBtn.
		initColorData();
		initCottonTypeData();
		intiLengthData();
		initMicValueData();
		initStatus();
		initYears();
		initAreas();
		initAreaSpecificData();

		initView();
		setItemClick();
		// The first call fetches the batch count for the restored condition and saves it, so the
		// label is filled as soon as the screen opens.
		updateLable();
	}

	/**
	 * set item click listener.
	 */
	private void setItemClick() {
		// Multi-select toggle: a selected entry is removed from the condition's color list by its
		// display value and unflagged, an unselected one is added and flagged;
		// notifyDataSetChanged redraws the grid before the label and count are refreshed.
		colorGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (colorList.get(position).isFilterStatus()) {
					MainActivity.filterCondition.getColorLevels().remove(colorList.get(position).getFilterValue());
					colorList.get(position).setFilterStatus(false);
				} else {
					MainActivity.filterCondition.getColorLevels().add(colorList.get(position).getFilterValue());
					colorList.get(position).setFilterStatus(true);
				}

				colorAdapter.notifyDataSetChanged();
				updateLable();
			}
		});

		cottonTypeGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (typeList.get(position).isFilterStatus()) {
					MainActivity.filterCondition.getCottonTypes().remove(typeList.get(position).getFilterValue());
					typeList.get(position).setFilterStatus(false);
				} else {
					MainActivity.filterCondition.getCottonTypes().add(typeList.get(position).getFilterValue());
					typeList.get(position).setFilterStatus(true);
				}

				typeAdapter.notifyDataSetChanged();
				updateLable();
			}
		});

		// Lengths are stored by code, so the condition holds "30" for the "30mm" entry;
		// initialization matches them back by code for the same reason.
		lengthGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (lengthList.get(position).isFilterStatus()) {
					MainActivity.filterCondition.getLengths().remove(lengthList.get(position).getFilterCode());
					lengthList.get(position).setFilterStatus(false);
				} else {
					MainActivity.filterCondition.getLengths().add(lengthList.get(position).getFilterCode());
					lengthList.get(position).setFilterStatus(true);
				}

				lengthAdapter.notifyDataSetChanged();
				updateLable();
			}
		});

		// Single-select: the condition keeps one micronaire code string. After toggling,
		// updateListValueStatus is passed the clicked model, so every other selected entry is
		// turned off. Example: with A selected, clicking B2 sets micValue to B2's code and flags
		// B2, then the loop finds A flagged with value "A" unequal to "B2" and unflags it.
		// Clicking A again sets micValue to "" and unflags it.
		micValueGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (micValueList.get(position).isFilterStatus()) {
					MainActivity.filterCondition.setMicValue("");
					micValueList.get(position).setFilterStatus(false);
				} else {
					MainActivity.filterCondition.setMicValue(micValueList.get(position).getFilterCode());
					micValueList.get(position).setFilterStatus(true);
				}
				updateListValueStatus(micValueList, micValueList.get(position));
				micValueAdapter.notifyDataSetChanged();
				updateLable();
			}
		});

		// Status entries are stored by code such as INV_AVAILABLE, not by their displayed label.
		statusGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (statusList.get(position).isFilterStatus()) {
					MainActivity.filterCondition.getStatus().remove(statusList.get(position).getFilterCode());
					statusList.get(position).setFilterStatus(false);
				} else {
					MainActivity.filterCondition.getStatus().add(statusList.get(position).getFilterCode());
					statusList.get(position).setFilterStatus(true);
				}

				statusAdapter.notifyDataSetChanged();
				updateLable();
			}
		});

		// Years are stored by two-digit code, so picking "2015" adds "15" to the condition.
		yearGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (yearsList.get(position).isFilterStatus()) {
					MainActivity.filterCondition.getYears().remove(yearsList.get(position).getFilterCode());
					yearsList.get(position).setFilterStatus(false);
				} else {
					MainActivity.filterCondition.getYears().add(yearsList.get(position).getFilterCode());
					yearsList.get(position).setFilterStatus(true);
				}

				yearAdapter.notifyDataSetChanged();
				updateLable();
			}
		});

		// Area entries are stored by display value. The two regions compared below also have
		// sub-address grids whose visibility follows the area selection.
		areaGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Deselecting a region also drops its sub-address choices from the condition and
				// unflags its sub-grid entries, so no hidden sub-area stays in the query.
				if (areaList.get(position).isFilterStatus()) {
					MainActivity.filterCondition.getAreas().remove(areaList.get(position).getFilterValue());

					if (areaList.get(position).getFilterValue().equals("南疆")) {
						clearSelectedContionFromFilterCondition(
								MainActivity.filterCondition.getSourthernAddress(), southernList);
						// Turns off every flagged southern entry whose value differs from that of
						// a fresh FilterModel.
						updateListValueStatus(southernList, new FilterModel());
						southernAdapter.notifyDataSetChanged();
						southernLayout.setVisibility(View.GONE);
					} else if (areaList.get(position).getFilterValue().equals("北疆")) {
						clearSelectedContionFromFilterCondition(
								MainActivity.filterCondition.getNortherAddress(), northernList);
						updateListValueStatus(northernList, new FilterModel());
						northernAdapter.notifyDataSetChanged();
						northernLayout.setVisibility(View.GONE);
					}

					areaList.get(position).setFilterStatus(false);
				} else {
					// Selecting a region only reveals its sub-grid; no sub-address is added until
					// the user picks one there.
					MainActivity.filterCondition.getAreas().add(areaList.get(position).getFilterValue());
					
					if(areaList.get(position).getFilterValue().equals("南疆")){
						southernLayout.setVisibility(View.VISIBLE);
					}else if(areaList.get(position).getFilterValue().equals("北疆")){
						northernLayout.setVisibility(View.VISIBLE);
					}
					areaList.get(position).setFilterStatus(true);
				}

				areaAdapter.notifyDataSetChanged();
				updateLable();
			}
		});

		// Sub-area entries are stored by display value in the condition's southern address list.
		sourthernGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (southernList.get(position).isFilterStatus()) {
					MainActivity.filterCondition.getSourthernAddress().remove(
							southernList.get(position).getFilterValue());
					southernList.get(position).setFilterStatus(false);
				} else {
					MainActivity.filterCondition.getSourthernAddress().add(
							southernList.get(position).getFilterValue());
					southernList.get(position).setFilterStatus(true);
				}

				southernAdapter.notifyDataSetChanged();
				updateLable();
			}
		});

		// Same toggle as the southern grid, against the condition's northern address list.
		northernGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (northernList.get(position).isFilterStatus()) {
					MainActivity.filterCondition.getNortherAddress().remove(
							northernList.get(position).getFilterValue());
					northernList.get(position).setFilterStatus(false);
				} else {
					MainActivity.filterCondition.getNortherAddress().add(
							northernList.get(position).getFilterValue());
					northernList.get(position).setFilterStatus(true);
				}

				northernAdapter.notifyDataSetChanged();
				updateLable();
			}
		});
	}

	/**
	 * update filter components status according to data model.
	 */
	private void updateModelStatus(List<FilterModel> originalValues, List<String> selectedValues) {
		// Only ever sets the flag to true, so it depends on the models being freshly built with no
		// flag set; an empty selection leaves all unflagged. Matches on display value.
		for (FilterModel mode : originalValues) {
			if (selectedValues.contains(mode.getFilterValue())) {
				mode.setFilterStatus(true);
			}
		}
	}

	/**
	 * update filter components status according to data model.
	 * 
	 * @param originalValues
	 *            components.
	 * @param selectedValues
	 *            where want to show.
	 */
	private void updateModelStatusForCode(List<FilterModel> originalValues, List<String> selectedValues) {
		// Same as updateModelStatus but matches on the filter code, for groups the condition
		// stores by code (years, lengths, status, micronaire).
		for (FilterModel mode : originalValues) {
			if (selectedValues.contains(mode.getFilterCode())) {
				mode.setFilterStatus(true);
			}
		}
	}

	/**
	 * init year data.
	 */
	private void initYears() {
		// Shows the four-digit year and stores the two-digit code, e.g. "2014" with code "14".
		FilterModel year2014 = new FilterModel();
		year2014.setFilterValue("2014");
		year2014.setFilterCode("14");
		yearsList.add(year2014);

		FilterModel year2015 = new FilterModel();
		year2015.setFilterValue("2015");
		yearsList.add(year2015);
		// The code is set after the add, but the list holds the same object, so the entry still
		// gets its code before it is used.
		year2015.setFilterCode("15");
		allDatas.addAll(yearsList);
		updateModelStatusForCode(yearsList, MainActivity.filterCondition.getYears());
	}

	/**
	 * init area data.
	 */
	private void initAreas() {
		// One area entry per key of SearchDataHolder.subAddresses, in that map's iteration order;
		// an empty map gives an empty area grid.
		for (Map.Entry<String, List<FilterModel>> entry : SearchDataHolder.subAddresses.entrySet()) {
			FilterModel area = new FilterModel();
			area.setFilterValue(entry.getKey());
			areaList.add(area);
		}
		allDatas.addAll(areaList);
		updateModelStatus(areaList, MainActivity.filterCondition.getAreas());
	}

	/**
	 * init specific area data.
	 */
	private void initAreaSpecificData() {
		// The lists of sub-addresses come straight from SearchDataHolder; addAll copies
		// references, so the flags set here land on objects shared with the holder.
		if (!SearchDataHolder.subAddresses.isEmpty()) {
			if ((SearchDataHolder.subAddresses.get("南疆") != null)) {
				southernList.addAll(SearchDataHolder.subAddresses.get("南疆"));
				allDatas.addAll(southernList);
				updateModelStatus(southernList, MainActivity.filterCondition.getSourthernAddress());
				// True when any southern sub-address is already selected, which makes initView
				// show the southern layout at start.
				isShowSouthern = isContain(southernList, MainActivity.filterCondition.getSourthernAddress());
			}
		}

		if (!SearchDataHolder.subAddresses.isEmpty()) {
			if ((SearchDataHolder.subAddresses.get("北疆") != null)) {
				northernList.addAll(SearchDataHolder.subAddresses.get("北疆"));
				allDatas.addAll(northernList);
				updateModelStatus(northernList, MainActivity.filterCondition.getNortherAddress());
				isShowNorghern = isContain(northernList, MainActivity.filterCondition.getNortherAddress());
			}
		}
	}
	
	/**
	 * check whether the two lists contain a same value.
	 */
	private boolean isContain(List<FilterModel> originalValues, List<String> selectedValues){
		// Returns on the first model whose display value is in the selection; false for an empty
		// list or an empty selection.
		for (FilterModel mode : originalValues) {
			if (selectedValues.contains(mode.getFilterValue())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * init UI components.
	 */
	private void initView() {

		// Enabled or disabled by updateLable depending on whether any filter value is set.
		clearBtn = (TextView) findViewById(R.id.clear);
		clearBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSelectedValues();
			}
		});

		finishBtn = (TextView) findViewById(R.id.finish);
		finishBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				BatchFilterActivity.this.finish();
			}
		});

		// Each slider spans the constant min to max and starts at the interval kept in the
		// condition; the listener writes the new ends back into that same array element by
		// element.
		strangenSeekbar = (RangeSeekBar<Integer>) findViewById(R.id.strangtheSeekBar);
		strangenSeekbar.setMinLable(String.valueOf(MianzhuangConstants.STRENGTH_MIN_VALUE));
		strangenSeekbar.setMaxLabel(String.valueOf(MianzhuangConstants.STRENGTH_MAX_VALUE));
		strangenSeekbar.setRangeValues(MianzhuangConstants.STRENGTH_MIN_VALUE, MianzhuangConstants.STRENGTH_MAX_VALUE);
		strangenSeekbar.setSelectedMinValue(MainActivity.filterCondition.getStrangthInterval()[0]);
		strangenSeekbar.setSelectedMaxValue(MainActivity.filterCondition.getStrangthInterval()[1]);
		strangenSeekbar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
					Integer maxValue) {
				MainActivity.filterCondition.getStrangthInterval()[0] = minValue;
				MainActivity.filterCondition.getStrangthInterval()[1] = maxValue;

				updateLable();
			}
		});

		// The dust slider works on Double values, unlike the three Integer sliders.
		percentAvgDustSeekbar = (RangeSeekBar<Double>) findViewById(R.id.percentAvgDustSeekbar);
		percentAvgDustSeekbar.setMinLable(String.valueOf(MianzhuangConstants.DUST_MIN_VALUE));
		percentAvgDustSeekbar.setMaxLabel(String.valueOf(MianzhuangConstants.DUST_MAX_VALUE));
		percentAvgDustSeekbar.setRangeValues(MianzhuangConstants.DUST_MIN_VALUE, MianzhuangConstants.DUST_MAX_VALUE);
		percentAvgDustSeekbar.setSelectedMinValue(MainActivity.filterCondition.getDustInterval()[0]);
		percentAvgDustSeekbar.setSelectedMaxValue(MainActivity.filterCondition.getDustInterval()[1]);
		percentAvgDustSeekbar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Double>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue,
					Double maxValue) {

				MainActivity.filterCondition.getDustInterval()[0] = minValue;
				MainActivity.filterCondition.getDustInterval()[1] = maxValue;

				updateLable();
			}
		});

		pctAvgLengthSeekbar = (RangeSeekBar<Integer>) findViewById(R.id.pctAvgLengthSeekbar);
		pctAvgLengthSeekbar.setMinLable(String.valueOf(MianzhuangConstants.LENGTH_MIN_VALUE));
		pctAvgLengthSeekbar.setMaxLabel(String.valueOf(MianzhuangConstants.LENGTH_MAX_VALUE));
		pctAvgLengthSeekbar.setRangeValues(MianzhuangConstants.LENGTH_MIN_VALUE, MianzhuangConstants.LENGTH_MAX_VALUE);
		pctAvgLengthSeekbar.setSelectedMinValue(MainActivity.filterCondition.getLengthInterval()[0]);
		pctAvgLengthSeekbar.setSelectedMaxValue(MainActivity.filterCondition.getLengthInterval()[1]);
		pctAvgLengthSeekbar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
					Integer maxValue) {

				MainActivity.filterCondition.getLengthInterval()[0] = minValue;
				MainActivity.filterCondition.getLengthInterval()[1] = maxValue;

				updateLable();
			}
		});

		percentAvgWetSeekbar = (RangeSeekBar<Integer>) findViewById(R.id.percentAvgWetSeekbar);
		percentAvgWetSeekbar.setMinLable(String.valueOf(MianzhuangConstants.WET_MIN_VALUE));
		percentAvgWetSeekbar.setMaxLabel(String.valueOf(MianzhuangConstants.WET_MAX_VALUE));
		percentAvgWetSeekbar.setRangeValues(MianzhuangConstants.WET_MIN_VALUE, MianzhuangConstants.WET_MAX_VALUE);

		percentAvgWetSeekbar.setSelectedMinValue(MainActivity.filterCondition.getWetInterval()[0]);
		percentAvgWetSeekbar.setSelectedMaxValue(MainActivity.filterCondition.getWetInterval()[1]);

		percentAvgWetSeekbar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {

			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
					Integer maxValue) {

				MainActivity.filterCondition.getWetInterval()[0] = minValue;
				MainActivity.filterCondition.getWetInterval()[1] = maxValue;
				updateLable();
			}
		});

		// These layouts must be found before the visibility checks at the end of this method and
		// before any area click can hide or show them.
		southernLayout = (LinearLayout) findViewById(R.id.southern);
		northernLayout = (LinearLayout) findViewById(R.id.northern);

		colorGridView = (MyGridView) this.findViewById(R.id.colorGridView);
		colorAdapter = new GridViewAdapter(this, colorList);
		colorGridView.setAdapter(colorAdapter);

		cottonTypeGridView = (MyGridView) this.findViewById(R.id.cottonTypeGridView);
		typeAdapter = new GridViewAdapter(this, typeList);
		cottonTypeGridView.setAdapter(typeAdapter);

		lengthGridView = (MyGridView) this.findViewById(R.id.lengthGridView);
		lengthAdapter = new GridViewAdapter(this, lengthList);
		lengthGridView.setAdapter(lengthAdapter);

		micValueGridView = (MyGridView) this.findViewById(R.id.micValueGridView);
		micValueAdapter = new GridViewAdapter(this, micValueList);
		micValueGridView.setAdapter(micValueAdapter);

		statusGridView = (MyGridView) findViewById(R.id.statusGridView);
		statusAdapter = new GridViewAdapter(this, statusList);
		statusGridView.setAdapter(statusAdapter);

		yearGridView = (MyGridView) this.findViewById(R.id.yearGrid);
		yearAdapter = new GridViewAdapter(this, yearsList);
		yearGridView.setAdapter(yearAdapter);

		areaGridView = (MyGridView) this.findViewById(R.id.areaGrid);
		areaAdapter = new GridViewAdapter(this, areaList);
		areaGridView.setAdapter(areaAdapter);

		sourthernGridView = (MyGridView) this.findViewById(R.id.southernGrid);
		southernAdapter = new GridViewAdapter(this, southernList);
		sourthernGridView.setAdapter(southernAdapter);

		northernGridView = (MyGridView) this.findViewById(R.id.northernGrid);
		northernAdapter = new GridViewAdapter(this, northernList);
		northernGridView.setAdapter(northernAdapter);

		// Restores the sub-area layouts from the flags computed during data setup, so a saved
		// sub-address selection is visible on reopening.
		if(isShowNorghern){
			northernLayout.setVisibility(View.VISIBLE);
		}else{
			northernLayout.setVisibility(View.GONE);
		}
		
		if(isShowSouthern){
			southernLayout.setVisibility(View.VISIBLE);
		}else{
			southernLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * update batch view and send server request.
	 */
	private void updateLable() {

		// Blue and clickable when anything is selected, grey and not clickable otherwise.
		if (MainActivity.filterCondition.checkHasSelectedValue()) {
			clearBtn.setTextColor(Color.parseColor("#007aff"));
			clearBtn.setClickable(true);
		} else {
			clearBtn.setTextColor(Color.parseColor("#bababa"));
			clearBtn.setClickable(false);
		}

		// A new task is started per change; each one snapshots the query string when it is
		// created.
		new RequestBatchTask().execute();

		// Persists the condition after every change, so the last state survives leaving the
		// screen.
		saveFilterToSharedPreference();
	}

	/**
	 * clean filter contain.
	 */
	private void clearSelectedValues() {

		// Unflags every model in every group and removes their values from the condition's address
		// list, then hides both sub-area layouts.
		updateListValueStatus(allDatas, new FilterModel());
		southernLayout.setVisibility(View.GONE);
		northernLayout.setVisibility(View.GONE);

		colorAdapter.notifyDataSetChanged();
		typeAdapter.notifyDataSetChanged();
		lengthAdapter.notifyDataSetChanged();
		micValueAdapter.notifyDataSetChanged();
		yearAdapter.notifyDataSetChanged();
		areaAdapter.notifyDataSetChanged();
		southernAdapter.notifyDataSetChanged();
		northernAdapter.notifyDataSetChanged();
		statusAdapter.notifyDataSetChanged();

		// Resets the four interval arrays in place to the full constant ranges, then moves the
		// sliders to match.
		MainActivity.filterCondition.getStrangthInterval()[0] = MianzhuangConstants.STRENGTH_MIN_VALUE;
		MainActivity.filterCondition.getStrangthInterval()[1] = MianzhuangConstants.STRENGTH_MAX_VALUE;

		MainActivity.filterCondition.getDustInterval()[0] = MianzhuangConstants.DUST_MIN_VALUE;
		MainActivity.filterCondition.getDustInterval()[1] = MianzhuangConstants.DUST_MAX_VALUE;

		MainActivity.filterCondition.getLengthInterval()[0] = MianzhuangConstants.LENGTH_MIN_VALUE;
		MainActivity.filterCondition.getLengthInterval()[1] = MianzhuangConstants.LENGTH_MAX_VALUE;

		MainActivity.filterCondition.getWetInterval()[0] = MianzhuangConstants.WET_MIN_VALUE;
		MainActivity.filterCondition.getWetInterval()[1] = MianzhuangConstants.WET_MAX_VALUE;

		strangenSeekbar.setSelectedMinValue(MianzhuangConstants.STRENGTH_MIN_VALUE);
		strangenSeekbar.setSelectedMaxValue(MianzhuangConstants.STRENGTH_MAX_VALUE);
		percentAvgDustSeekbar.setSelectedMinValue(MianzhuangConstants.DUST_MIN_VALUE);
		percentAvgDustSeekbar.setSelectedMaxValue(MianzhuangConstants.DUST_MAX_VALUE);
		percentAvgWetSeekbar.setSelectedMinValue(MianzhuangConstants.WET_MIN_VALUE);
		percentAvgWetSeekbar.setSelectedMaxValue(MianzhuangConstants.WET_MAX_VALUE);
		pctAvgLengthSeekbar.setSelectedMinValue(MianzhuangConstants.LENGTH_MIN_VALUE);
		pctAvgLengthSeekbar.setSelectedMaxValue(MianzhuangConstants.LENGTH_MAX_VALUE);

		// Called after the intervals are reset; the clear button is then greyed directly instead
		// of through updateLable.
		MainActivity.filterCondition.clear();
		clearBtn.setTextColor(Color.parseColor("#bababa"));
		clearBtn.setClickable(false);

		// A fresh count request and save follow the reset, as updateLable would do.
		new RequestBatchTask().execute();
		saveFilterToSharedPreference();
	}

	/**
	 * the status of batch.
	 */
	private void initStatus() {
		// Each status pairs a server code with a displayed label; the condition stores the code.
		FilterModel avaliableStatus = new FilterModel();
		avaliableStatus.setFilterCode("INV_AVAILABLE");
		avaliableStatus.setFilterValue("未售");
		statusList.add(avaliableStatus);

		FilterModel deActiveStatus = new FilterModel();
		deActiveStatus.setFilterCode("INV_DEACTIVATED");
		deActiveStatus.setFilterValue("已售");
		statusList.add(deActiveStatus);

		FilterModel inHoldStatus = new FilterModel();
		inHoldStatus.setFilterCode("INV_ON_HOLD");
		inHoldStatus.setFilterValue("待定");
		statusList.add(inHoldStatus);

		allDatas.addAll(statusList);
		// Restores flags only when the condition already holds statuses.
		if (!MainActivity.filterCondition.getStatus().isEmpty()) {
			updateModelStatusForCode(statusList, MainActivity.filterCondition.getStatus());
		}
	}

	/**
	 * init mic value.
	 */
	private void initMicValueData() {
		// Each code is a query fragment with two avgMicronaireValue values in ascending order,
		// e.g. A carries 3.7 and 4.2.
		FilterModel c1 = new FilterModel();
		c1.setFilterValue("C1");
		c1.setFilterCode("avgMicronaireValue=0&avgMicronaireValue=3.4");
		micValueList.add(c1);

		FilterModel b1 = new FilterModel();
		b1.setFilterValue("B1");
		b1.setFilterCode("avgMicronaireValue=3.5&avgMicronaireValue=3.6");
		micValueList.add(b1);

		FilterModel a = new FilterModel();
		a.setFilterValue("A");
		a.setFilterCode("avgMicronaireValue=3.7&avgMicronaireValue=4.2");
		micValueList.add(a);

		FilterModel b2 = new FilterModel();
		b2.setFilterValue("B2");
		b2.setFilterCode("avgMicronaireValue=4.3&avgMicronaireValue=4.9");
		micValueList.add(b2);

		FilterModel c2 = new FilterModel();
		c2.setFilterValue("C2");
		c2.setFilterCode("avgMicronaireValue=5&avgMicronaireValue=7");
		micValueList.add(c2);

		allDatas.addAll(micValueList);

		// The condition keeps a single code, so it is wrapped in a one-element list to reuse
		// updateModelStatusForCode.
		if (!MainActivity.filterCondition.getMicValue().isEmpty()) {
			List<String> micValues = new ArrayList<String>();
			micValues.add(MainActivity.filterCondition.getMicValue());
			updateModelStatusForCode(micValueList, micValues);
		}
	}

	/**
	 * init length.
	 */
	private void intiLengthData() {

		// Counts down from 32 to 25, giving eight entries from "32mm" to "25mm" with codes "32" to
		// "25".
		for (int i = 32; i > 24; i--) {
			FilterModel model = new FilterModel();
			model.setFilterValue(i + "mm");
			model.setFilterCode(String.valueOf(i));
			lengthList.add(model);
		}

		allDatas.addAll(lengthList);
		updateModelStatusForCode(lengthList, MainActivity.filterCondition.getLengths());
	}

	/**
	 * init color data.
	 */
	private void initColorData() {
		// Color grades have no code; they are selected and matched by display value.
		FilterModel w1 = new FilterModel();
		w1.setFilterValue("白棉1级");
		colorList.add(w1);

		FilterModel w2 = new FilterModel();
		w2.setFilterValue("白棉2级");
		colorList.add(w2);

		FilterModel w3 = new FilterModel();
		w3.setFilterValue("白棉3级");
		colorList.add(w3);

		FilterModel w4 = new FilterModel();
		w4.setFilterValue("白棉4级");
		colorList.add(w4);

		FilterModel w5 = new FilterModel();
		w5.setFilterValue("白棉5级");
		colorList.add(w5);

		FilterModel l1 = new FilterModel();
		l1.setFilterValue("淡点污棉1级");
		colorList.add(l1);

		FilterModel l2 = new FilterModel();
		l2.setFilterValue("淡点污棉2级");
		colorList.add(l2);

		FilterModel l3 = new FilterModel();
		l3.setFilterValue("淡点污棉3级");
		colorList.add(l3);

		FilterModel ly1 = new FilterModel();
		ly1.setFilterValue("淡黄染棉1级");
		colorList.add(ly1);

		FilterModel ly2 = new FilterModel();
		ly2.setFilterValue("淡黄染棉2级");
		colorList.add(ly2);

		FilterModel ly3 = new FilterModel();
		ly3.setFilterValue("淡黄染棉3级");
		colorList.add(ly3);

		FilterModel y1 = new FilterModel();
		y1.setFilterValue("黄染棉1级");
		colorList.add(y1);

		FilterModel y2 = new FilterModel();
		y2.setFilterValue("黄染棉2级");
		colorList.add(y2);

		allDatas.addAll(colorList);

		updateModelStatus(colorList, MainActivity.filterCondition.getColorLevels());
	}

	/**
	 * init cotton type.
	 */
	private void initCottonTypeData() {
		// Cotton types have only a display value, which is what the condition stores.
		FilterModel model = new FilterModel();
		model.setFilterValue("锯齿细绒棉");
		typeList.add(model);

		FilterModel model_machine = new FilterModel();
		model_machine.setFilterValue("锯齿机采棉");
		typeList.add(model_machine);

		FilterModel model_roller = new FilterModel();
		model_roller.setFilterValue("皮辊细绒棉");
		typeList.add(model_roller);

		FilterModel model_long = new FilterModel();
		model_long.setFilterValue("长绒棉");
		typeList.add(model_long);

		allDatas.addAll(typeList);

		updateModelStatus(typeList, MainActivity.filterCondition.getCottonTypes());
	}

	/**
	 * remove selected value if the parent not select.
	 * 
	 * @param conditions
	 *            which want remove.
	 * @param selectedContainers
	 *            selected value.
	 */
	public void clearSelectedContionFromFilterCondition(List<String> conditions,
			List<FilterModel> selectedContainers) {
		// Removes from conditions the value of each model in the given list, one occurrence per
		// model; values not present are skipped.
		for (FilterModel mode : selectedContainers) {
			if (conditions.contains(mode.getFilterValue())) {
				conditions.remove(mode.getFilterValue());
			}
		}
	}

	/**
	 * update checked status.
	 * 
	 * @param batchValues
	 *            batch model values.
	 * @param selectedModel
	 *            which want change.
	 */
	private void updateListValueStatus(List<FilterModel> batchValues, FilterModel selectedModel) {
		// Unflags every flagged model whose display value differs from selectedModel's and removes
		// that value from the condition's address list; the matching model keeps its flag.
		for (Iterator<FilterModel> it = batchValues.iterator(); it.hasNext();) {
			FilterModel filterModel = it.next();
			if (filterModel.isFilterStatus()) {
				if (!filterModel.getFilterValue().equals(selectedModel.getFilterValue())) {
					MainActivity.filterCondition.getAddresses().remove(filterModel.getFilterValue());
					filterModel.setFilterStatus(false);
				}
			}
		}
	}

	/**
	 * save filter into shared preference file.
	 */
	private void saveFilterToSharedPreference() {

		// The product id is blanked on the shared condition before serializing, so the
		// saved filter never keeps one. This also changes the in-memory condition. The
		// JSON is stored under "searchfilterString", which MainActivity reads at start.
		MainActivity.filterCondition.setProductId("");
		// Serialized on the UI thread before the thread starts, so the worker only writes an
		// already built string.
		final String filterString = gson.toJson(MainActivity.filterCondition);
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferencesTools.getInstance(BatchFilterActivity.this).saveStringValueForShared(
						"searchfilterString", filterString);
			}
		}).start();
	}

	/**
	 * request servce and get the amount of total batchs.
	 */
	private class RequestBatchTask extends AsyncTask<Void, Void, String> {

		// Built on the UI thread, which changes the condition's lists.
		private final String queryStr = MainActivity.filterCondition.generateQueryStr(BatchFilterActivity.this);

		@Override
		protected String doInBackground(Void... params) {
			// Returns "netclose" when neither the mobile network nor Wi-Fi is open; a failed
			// request leaves "" after the stack trace, which onPostExecute shows as no batch
			// found.
			String res = "";
			if (!netManager.isOpenNetwork() && !netManager.isOpenWifi()) {
				res = "netclose";
			} else {
				try {
					res = CustomHttpClient.getFromWebByHttpClient(BatchFilterActivity.this,
							ServiceAddress.BATCH_QUERY
							+ queryStr);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Three outcomes: no network shows a toast, an empty response shows the no-batch text,
			// otherwise the JSON is parsed for numFound.
			if (result.equals("netclose")) {
				Toast.makeText(BatchFilterActivity.this, "网络未连接，请检查！", Toast.LENGTH_SHORT).show();
			} else if (result.isEmpty()) {
				batchNumerView.setText("未找到合适批次");
			} else {
				JSONObject object;
				try {
					object = new JSONObject(result);
					// A missing or null numFound leaves the label unchanged, and parse errors are
					// dropped by the empty catch.
					if (!object.isNull("numFound")) {
						batchNumerView.setText("共找到" + object.getString("numFound") + "相关批次");
					}
				} catch (Exception e) {

				}
			}
		}
	}
}

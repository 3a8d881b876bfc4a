/*
 * Shows the quality figures of every package in one batch as a table whose columns scroll sideways
 * together with a fixed header row. onCreate reads the "batchNo" extra and starts
 * RequestQualityInfo, which fetches the batch in the background and, back on the UI thread, turns
 * the "batchDetails" array into BatchPackage objects in the shared packages list before handing
 * that list to PackageAdapter. Touches on the header or the list are fed to the header's
 * horizontal scroll view. Each row view that PackageAdapter inflates registers a listener on that
 * header scroll view, so every header scroll is copied into the row.
 */
package com.yt.mianzhuang;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchPackage;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.widget.mutiplescollerview.MyHScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualityDetailActivity extends BaseActivity {
	private ListView listView;
	private View loadingBar;
	/**
	 * Filled only in onPostExecute on the UI thread; the same list object is passed to
	 * PackageAdapter, so it must not be replaced after the adapter is set.
	 */
	private List<BatchPackage> packages = new ArrayList<BatchPackage>();
	private String batchNo;
	private PackageAdapter adapter;
	/**
	 * Header row; its horizontalScrollView1 is the one scroll view that drives every row's
	 * horizontal position.
	 */
	RelativeLayout mHead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.performace_detail);
		listView = (ListView) findViewById(R.id.hscrollview);
		loadingBar = (View) findViewById(R.id.loading);

		mHead = (RelativeLayout) findViewById(R.id.head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		// Both the header and the list forward touches, so a sideways swipe anywhere moves the
		// header, which then moves the rows.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		listView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		LinearLayout backBtnView = (LinearLayout) this
				.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		batchNo = getIntent().getStringExtra("batchNo");
		RequestQualityInfo requestQualities = new RequestQualityInfo();
		// THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks instead of
		// waiting on the default serial executor.
		requestQualities.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class RequestQualityInfo extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The batch number is appended directly to the query address, so it must already be in
			// the form the service expects in the URL.
			String res = HttpTools
					.requestByGet(ServiceAddress.QUALITY_QUERY + batchNo);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// A BatchPackage is built for each array element. A field is copied only when its key
			// holds a value that is not JSON null and not the literal text "null". Most fields
			// also skip blank text, but lengthLevel, micronaireLevel and micronaireValueLevel do
			// not, so an empty string is stored for those. A skipped field keeps whatever default
			// BatchPackage gives it.
			try {
				JSONObject responseJson = new JSONObject(result);
				JSONArray array = responseJson.getJSONArray("batchDetails");
				for (int i = 0; i < array.length(); i++) {
					JSONObject qualityObject = array.getJSONObject(i);
					BatchPackage packageModel = new BatchPackage();
					if (!qualityObject.isNull("colorLevel")
							&& !qualityObject.getString("colorLevel").equals(
									"null")
							&& !qualityObject.getString("colorLevel").trim()
									.isEmpty())
						packageModel.setColorLevel(qualityObject
								.getString("colorLevel"));
					// getDouble also accepts numeric text, so "length": "28.5" and "length": 28.5
					// both give 28.5, while "length": "" is skipped by the blank check.
					if (!qualityObject.isNull("length")
							&& !qualityObject.getString("length").equals("null")
							&& !qualityObject.getString("length").trim()
									.isEmpty())
						packageModel.setLength(qualityObject
								.getDouble("length"));
					if (!qualityObject.isNull("lengthLevel")
							&& !qualityObject.getString("lengthLevel").equals(
									"null"))
						packageModel.setLengthLevel(qualityObject
								.getString("lengthLevel"));
					if (!qualityObject.isNull("micronaireLevel")
							&& !qualityObject.getString("micronaireLevel")
									.equals("null"))
						packageModel.setMicronaireLevel(qualityObject
								.getString("micronaireLevel"));
					if (!qualityObject.isNull("micronaireValue")
							&& !qualityObject.getString("micronaireValue")
									.trim().isEmpty()
							&& !qualityObject.getString("micronaireValue")
									.equals("null"))
						packageModel.setMicronaireValue(qualityObject
								.getDouble("micronaireValue"));
					if (!qualityObject.isNull("micronaireValueLevel")
							&& !qualityObject.getString("micronaireValueLevel")
									.equals("null"))
						packageModel
								.setMicronaireValueLevel(qualityObject
										.getString("micronaireValueLevel"));

					// getInt converts the value to an int, so both 5 and "5" give a packageSeq of
					// 5.
					if (!qualityObject.isNull("packageSeq")
							&& !qualityObject.getString("packageSeq").trim()
									.isEmpty()
							&& !qualityObject.getString("packageSeq").equals(
									"null"))
						packageModel.setPackageSeq(qualityObject
								.getInt("packageSeq"));
					if (!qualityObject.isNull("percentLength")
							&& !qualityObject.getString("percentLength").trim()
									.isEmpty()
							&& !qualityObject.getString("percentLength")
									.equals("null")) {
						// percentLength is read as text and parsed with Double.valueOf, so "29.1"
						// becomes 29.1.
						String percentLengthValue = qualityObject
								.getString("percentLength");
						packageModel.setPercentLength(Double
								.valueOf(percentLengthValue));

					}
					if (!qualityObject.isNull("percentRd")
							&& !qualityObject.getString("percentRd").trim()
									.isEmpty()
							&& !qualityObject.getString("percentRd").equals(
									"null"))
						packageModel.setPercentRd(qualityObject
								.getDouble("percentRd"));
					if (!qualityObject.isNull("percentStrength")
							&& !qualityObject.getString("percentStrength")
									.trim().isEmpty()
							&& !qualityObject.getString("percentStrength")
									.equals("null"))
						packageModel.setPercentStrength(qualityObject
								.getDouble("percentStrength"));

					if (!qualityObject.isNull("plusB")
							&& !qualityObject.getString("plusB").trim()
									.isEmpty()
							&& !qualityObject.getString("plusB").equals("null"))
						packageModel.setPlusB(qualityObject.getDouble("plusB"));

					if (!qualityObject.isNull("quality")
							&& !qualityObject.getString("quality").trim()
									.isEmpty()
							&& !qualityObject.getString("quality").equals(
									"null"))
						packageModel.setQuality(qualityObject
								.getString("quality"));

					// Every element is added, even one where no field passed its check.
					packages.add(packageModel);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(QualityDetailActivity.this,
						R.string.yt_exception_jsonexception, Toast.LENGTH_SHORT)
						.show();
			}
			// The loading bar is hidden whether parsing succeeded or not.
			if (loadingBar.isShown()) {
				loadingBar.setVisibility(View.GONE);
			}
			// The adapter is attached only when at least one package was parsed; otherwise the
			// list stays empty.
			if (packages != null && !packages.isEmpty()) {
				adapter = new PackageAdapter(QualityDetailActivity.this,
						packages);
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Copies a header scroll into one row. The header calls onScrollChanged with its new offset
	 * (l, t), and the row's scroll view is smoothly moved to the same offset, so its columns stay
	 * under the header.
	 */
	class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
		MyHScrollView mScrollViewArg;

		public OnScrollChangedListenerImp(MyHScrollView scrollView) {
			mScrollViewArg = scrollView;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			mScrollViewArg.smoothScrollTo(l, t);
		}
	};

	/**
	 * Looks up the header's scroll view on each touch and passes it the event. Returning false
	 * leaves the touched view to handle the same event itself, so the list still scrolls
	 * vertically.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(arg1);
			return false;
		}
	}

	/**
	 * Serves rows straight from performacePackages by position. getItem and getItemId return fixed
	 * values, and getView does not call them.
	 */
	class PackageAdapter extends BaseAdapter {
		Context context;
		List<BatchPackage> performacePackages;

		public PackageAdapter(Context context,
				List<BatchPackage> performacePackages) {
			this.context = context;
			this.performacePackages = performacePackages;
		}

		@Override
		public int getCount() {
			return performacePackages.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A listener on the header is registered only when a new row view is inflated. A recycled
		 * convertView keeps the listener it got when it was created, so the header has one
		 * listener per inflated row view, not one per position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.performace_item, null);
				viewHolder = new ViewHolder();

				viewHolder.seq = (TextView) convertView.findViewById(R.id.seq);
				viewHolder.colorlevel = (TextView) convertView
						.findViewById(R.id.colorlevel);
				viewHolder.rollPerformace = (TextView) convertView
						.findViewById(R.id.rollPerformace);
				viewHolder.lengthLevel = (TextView) convertView
						.findViewById(R.id.lengthLevel);

				viewHolder.micValue = (TextView) convertView
						.findViewById(R.id.micValue);
				viewHolder.miclayer = (TextView) convertView
						.findViewById(R.id.miclayer);
				viewHolder.micLevel = (TextView) convertView
						.findViewById(R.id.micLevel);
				viewHolder.rdPercent = (TextView) convertView
						.findViewById(R.id.rdPercent);
				viewHolder.bPlus = (TextView) convertView
						.findViewById(R.id.bPlus);
				viewHolder.length = (TextView) convertView
						.findViewById(R.id.length);
				viewHolder.pctLength = (TextView) convertView
						.findViewById(R.id.pctLength);
				viewHolder.pctStrength = (TextView) convertView
						.findViewById(R.id.pctStrength);

				MyHScrollView scrollView1 = (MyHScrollView) convertView
						.findViewById(R.id.horizontalScrollView1);
				MyHScrollView headSrcrollView = (MyHScrollView) mHead
						.findViewById(R.id.horizontalScrollView1);
				headSrcrollView
						.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
								scrollView1));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Numeric fields are shown with String.valueOf, so a packageSeq of 5 shows "5" and a
			// micronaireValue of 4.2 shows "4.2". Text fields are set as they are.
			BatchPackage packageModel = performacePackages.get(position);
			viewHolder.seq.setText(String.valueOf(packageModel
					.getPackageSeq()));
			viewHolder.colorlevel.setText(packageModel.getColorLevel());
			viewHolder.rollPerformace.setText(packageModel.getQuality());
			viewHolder.lengthLevel.setText(packageModel.getLengthLevel());

			viewHolder.micValue.setText(String.valueOf(packageModel
					.getMicronaireValue()));

			viewHolder.miclayer.setText(packageModel.getMicronaireLevel());

			viewHolder.micLevel
					.setText(packageModel.getMicronaireValueLevel());

			viewHolder.rdPercent.setText(String.valueOf(packageModel
					.getPercentRd()));
			viewHolder.bPlus
					.setText(String.valueOf(packageModel.getPlusB()));
			viewHolder.length.setText(String.valueOf(packageModel.getLength()));
			viewHolder.pctLength.setText(String.valueOf(packageModel
					.getPercentLength()));
			viewHolder.pctStrength.setText(String.valueOf(packageModel
					.getPercentStrength()));
			return convertView;
		}

		/**
		 * Keeps the row's TextViews in the view's tag, so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder {
			TextView seq;
			TextView colorlevel;
			TextView rollPerformace;
			TextView lengthLevel;
			TextView miclayer;
			TextView micLevel;
			TextView micValue;
			TextView rdPercent;
			TextView bPlus;
			TextView length;
			TextView pctLength;
			TextView pctStrength;
		}
	}
}

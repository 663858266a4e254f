/*
 * Shows one status's coupons in a pull-to-refresh list that pages through a server API. loadData
 * fetches page 1 with refreshMode -1, a pull-down refetches page 1 with mode 0, and a pull-up
 * fetches the next page with mode 1. All three go through loadCoupons to the single
 * requestCallback, which reads refreshMode to choose between replacing and appending. onLazyLoad
 * has to run before any response is handled, because it builds the adapter over the coupons list
 * that the callback fills in place and then notifies.
 */
package app.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.mine.MyCouponActivity;
import com.jalladex.custom.ui.activity.movies.MovieActivityUtil;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import adapter.CouponAdapter;
import app.ui.JsonUtils;
import log.Logger;
import net.ApiCallbacks;
import net.ApiResponse;
import net.UserApi;

import java.util.ArrayList;
import java.util.List;

public class CouponListFragment extends BaseFragment {

	/**
	 * Tells the callback which load a response answers: -1 for the first load, 0 for a pull-down
	 * reload, 1 for a pull-up next page.
	 */
	public int refreshMode = -1;
	/**
	 * Sent as the status with every request; it defaults to "1" and is replaced from the arguments
	 * in onAttach.
	 */
	public String status = "1";
	private PullToRefreshListView listView;
	public List<MyActivityCoupon> coupons;
	private CouponAdapter adapter;
	protected MyCouponActivity couponActivity;

	public CouponListFragment() {
	}

	/**
	 * Also puts the type in the arguments bundle, because the framework recreates fragments with
	 * the no-argument constructor and only the bundle survives; onAttach reads it back.
	 */
	public CouponListFragment(String type) {
		super();
		status = type;
		Bundle args = new Bundle();
		args.putString("status", type);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.d("MyCouponFragment", "onAttach  " + activity);
		// The cast requires a MyCouponActivity host; any other host throws ClassCastException.
		couponActivity = (MyCouponActivity) activity;
		if (getArguments() != null) {
			status = getArguments().getString("status");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mine_coupon;
	}

	@Override
	protected void initViews() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.ptrlv_activity);
		// BOTH allows pull-down and pull-up; the callback narrows this to PULL_FROM_START once a
		// page comes back empty.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// pull down: reload from the first page
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshMode = 0;
				page = 1;
				// Turns pull-up back on after an empty page switched it off, since a reload starts
				// paging again from page 1.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
				loadCoupons(page + "");
			}

			// pull up: load the next page
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshMode = 1;
				// The page number moves ahead before the response arrives; a failed load moves it
				// back, an empty page does not.
				page++;
				loadCoupons(page + "");
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
				// Tapping the first coupon gives p = 1, which maps to index 0.
				MyActivityCoupon coupon = coupons.get(p - 1);// 第一个是header占一行
				if (coupon != null) {
					// Tapping toggles the selection flag, and the adapter redraws from that flag
					// after notifyDataSetChanged.
					if (coupon.isSelected) {
						coupon.isSelected = false;
					} else {
						coupon.isSelected = true;
					}
					Logger.d("getview", "onClick p  = " + p + " coupon.isSelected  = " + coupon.isSelected);
					adapter.notifyDataSetChanged();
					// Because of the header offset, p equals the list size only for the last
					// coupon, whose row gets one more invalidate.
					if (p == coupons.size()) {
						listView.postInvalidate();
                    }

				}
			}
		});

	}

	/**
	 * Closes the refresh indicator two seconds later: the sleep runs on a new background thread,
	 * and onRefreshComplete is posted to the UI thread because views may only be touched there.
	 */
	private void finishRefreshDelayed() {
		new Thread() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onLazyLoad() {
		Logger.d("MyCouponFragment", "initData-------------------");
		// With no data yet, the list starts empty and a "no coupons" toast is shown.
		if (coupons == null) {
			coupons = MovieActivityUtil.createCoupons(0);
			showToast("暂无优惠券", 0);
		} else {
			if (coupons.size() == 0) {
				showToast("暂无优惠券", 0);
			}
		}

		// The adapter keeps this same list object, so later responses must change it in place
		// rather than assign a new list.
		adapter = new CouponAdapter(getActivity(), coupons, 2);
		listView.setAdapter(adapter);
	}

	@Override
	public void loadData() {
		showLoading();
		// -1 marks a first load, which the callback treats like a pull-down: it replaces the list
		// rather than appending.
		refreshMode = -1;
		loadCoupons("1");
	}

	private int page = 1;

	private void loadCoupons(String page) {
		UserApi.loadCouponList(page, status, requestCallback);
	}

	ApiCallbacks.ApiCallback requestCallback = new ApiCallbacks.ApiCallback() {

		@Override
		public void onResponse(String url, ApiResponse response) {

			// Both indicators close on every response, success or failure, before the result is
			// examined.
			hideLoading();

			listView.onRefreshComplete();

			if (response.isSuccess()) {
				
				hideEmptyView();

				if (url.equals("http://api.cinema.example/coupon/get-list")) {
					Logger.d(TAG, " result.data = " + response.data);
					// The list is nested: the response data holds an "expired" object whose
					// "lists" field Gson parses into MyActivityCoupon items.
					String data = JsonUtils.getString(response.data, "expired");
					String lists = JsonUtils.getString(data, "lists");
					List<MyActivityCoupon> mCouponList = JsonUtils.fromJson(lists, new TypeToken<List<MyActivityCoupon>>() {
					}.getType());
					if (refreshMode == 0 || refreshMode == -1) {
						if (coupons == null) {
							coupons = new ArrayList<MyActivityCoupon>();
						}
						// Clearing and refilling keeps the adapter's list reference valid.
						coupons.clear();
						coupons.addAll(mCouponList);
					} else {
						// An empty next page ends paging: a toast says there is no more, pull-up
						// stays off until the next pull-down, and the early return skips the
						// notify because nothing changed.
						if (mCouponList != null && mCouponList.size() == 0) {
							showToast("没有更多优惠券了");
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							return;
						} else {
							coupons.addAll(mCouponList);
						}
					}
					
					// Reached after a reload that returned no items, so the empty toast is shown
					// again.
					if(coupons != null && coupons.size() == 0){
						showToast("暂无优惠券", 0);
					}
					adapter.notifyDataSetChanged();
				}
			} else {

				if (refreshMode == 0 || refreshMode == -1) {
					showToast("获取数据失败", 0);
				} else {
					// Undoes the increment made when the pull-up started. For example, a failed
					// page 3 sets page back to 2, so the next pull-up asks for 3 again.
					page--;
					showToast("获取数据失败");
				}
			}

		}
	};
}

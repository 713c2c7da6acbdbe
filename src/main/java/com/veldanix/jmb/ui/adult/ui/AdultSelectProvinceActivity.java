/*
 * Lets the user pick an address one level at a time, with each instance of this screen listing the
 * children of the area passed in as "ProvinceInfo", or the top level when there is none. The list
 * is requested from CityLogic, and replies arrive in handleMessage, which fills the adapter.
 * Tapping an entry below level 4 opens another instance with that entry and the address text built
 * so far. Tapping a level-4 entry returns an InoculationPointAreaInfo holding the full address and
 * the entry's code. Each parent forwards an OK result and finishes, so the chain closes together,
 * while clickLocked blocks repeat taps until the screen resumes.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.city.model.ProvinceInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;

import java.util.List;

public class AdultSelectProvinceActivity extends AdultBaseActivity implements AdapterView.OnItemClickListener {
	
	private final String logTag = "AdultSelectProvinceActivity";
	/**
	 * Null until the first 2104 message assigns the loaded list, so the adapter starts out empty.
	 */
	private List<ProvinceInfo> provinces;
	private ListView pointList;
	private ProvinceAdapter adapter;
	private ProvinceInfo province;
	private CityLogic cityLogic;
	/**
	 * Set when a tap starts navigation or returns a result, and cleared in onResume or when a tap
	 * is ignored.
	 */
	private boolean clickLocked=false;
	
	@Override
	protected void initLogic(){
		cityLogic = new CityLogic();
		// Binding to this screen's handler lets the logic's replies reach handleMessage as 2104 or
		// 2105 messages.
		cityLogic.bind(getHandler(), getLifecycle());
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_select_inoculat_point_layout);
		
		initViews();
		initData();
		setListeners();
	}
	
	private void initViews() {
        pointList = (ListView) findViewById(R.id.point_list);
        // The shared layout's bottom bar is hidden because this screen only lists areas.
        findViewById(R.id.ll_bottom_view).setVisibility(View.GONE);
    }
	private void initData() {
		province = (ProvinceInfo) getIntent().getSerializableExtra("ProvinceInfo");
		initTitle(true,province != null ? province.getName() : "选择省份",false);
		// Here provinces is still null, so getCount reports 0 until data is loaded.
		adapter = new ProvinceAdapter(this, provinces);
		pointList.setAdapter(adapter);
		
		String provinceNo = province != null ? province.getCode() : null;
		cityLogic.requestProvinces(provinceNo);
	}
	
	private void setListeners() {
		pointList.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(clickLocked){
			return;
		}else{
			// Entries with an empty level are ignored; a non-numeric level would throw from
			// parseInt.
			ProvinceInfo pro = adapter.getItemAt(position);
			String code = pro.getLevel();
			int depth = 0;
			if(!StringUtils.isEmpty(code)){
				depth = Integer.parseInt(pro.getLevel());
			}else {
				return;
			}
			// A child must sit deeper than the current screen: for example, on a level-2 screen,
			// tapping a level-2 entry shows the error toast and does nothing else.
			if(province != null){
				int clevel = Integer.parseInt(province.getLevel());
				if(depth <= clevel ){
					showToast("数据有误，请返回重试！");
					return;
				}
			}
			clickLocked = true;
			// At level 4 the name is joined straight onto the passed address, so "A.B." plus "C"
			// gives "A.B.C".
			if(depth == 4){//最小地址层级
				String address = getIntent().getStringExtra("address");
				String newAddress = address+pro.getName();
				InoculationPointAreaInfo info = new InoculationPointAreaInfo();
				info.setName(newAddress);
				info.setCode(pro.getCode());
				Intent data = new Intent();
				data.putExtra("InoculationPointAreaInfo", info);
				setResult(Activity.RESULT_OK, data);
				finish();
			}else{
				StringBuilder newAd = new StringBuilder();
				String newAddress = getIntent().getStringExtra("address");
				// If the address built so far already contains the tapped name, the tap is dropped
				// and the lock is released so another entry can be picked.
				if(!TextUtils.isEmpty(newAddress)&&newAddress.contains(pro.getName())){
					clickLocked = false;
					return;
				}
				if(!StringUtils.isEmpty(newAddress)){
					newAd.append(newAddress);
				}
				// Each intermediate level adds its name and a dot, so the address grows "" to "X."
				// to "X.Y.".
				newAd.append(pro.getName() +".");
				Intent intent = new Intent(this,AdultSelectProvinceActivity.class);
				intent.putExtra("ProvinceInfo", pro);
				intent.putExtra("address", newAd.toString());
				// Request code 1001 is the one onActivityResult checks before forwarding the
				// result.
				startActivityForResult(intent, 1001);
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.loading_view:
			// Retry after a load failure reloads this screen's level, a null code being the top-level list.
			cityLogic.requestProvinces(province != null ? province.getCode() : null);
			break;
		default:
			break;
		}
	}
	
	
	class ProvinceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ProvinceInfo> provinces = null;
		private Context context;
		private boolean showNext = false;

		public ProvinceAdapter(Context context, List<ProvinceInfo> list) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.provinces = list;
		}
		
		public void setProvinces(List<ProvinceInfo> mProvinces){
			this.provinces = mProvinces;
		}

		public void setShowNext(boolean showNext) {
			this.showNext = showNext;
		}

		@Override
		public int getCount() {
			if (provinces == null) {
				return 0;
			}
			return provinces.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ProvinceInfo getItemAt(int position) {
			return provinces.get(position);
		}

		/**
		 * Rows are recycled through the ViewHolder stored in the view's tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.activity_adult_select_inoculation_point_item, parent, false);
				holder.nameView = (TextView) view.findViewById(R.id.tv_point_name);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.nameView.setText(provinces.get(position).getName());
			

			return view;
		}

		public final class ViewHolder {
			public TextView nameView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from a child screen without a result, for example with back, unlocks taps
		// again.
		clickLocked = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result and finishing here unwinds the whole chain of screens at once.
		if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
			setResult(resultCode, data);
			finish();
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// On success, the list is swapped in even when it is null, which leaves the screen empty;
		// showNext is false only when the first entry's level is 3.
		case 2104:
			hideLoading();
			provinces = (List<ProvinceInfo>)msg.obj;
			if(provinces != null && provinces.size()>0 && !StringUtils.isEmpty(provinces.get(0).getLevel())){
				String type = provinces.get(0).getLevel();
				if(Integer.parseInt(type) == 3){
					adapter.setShowNext(false);
				}else{
					adapter.setShowNext(true);
				}
			}

			adapter.setProvinces(provinces);
			adapter.notifyDataSetChanged();
			break;
		// The retry prompt's loading view is handled in onClick, which repeats the same request.
		case 2105:
			showLoadFailed("获取数据失败，请点击重试!");
			break;
		default:
			break;
		}
	}
	
}

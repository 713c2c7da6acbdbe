/*
 * Shows a second message category in a pull-to-refresh list, plus a stay-time countdown label. It
 * works like the plain message list: the hosting MessageActivity loads messages and returns them
 * through showMessages, drives edit mode through the checkbox methods, and is told of selections
 * and reads. It adds appendMessages, which grows the current adapter in place instead of replacing
 * it. It also adds showStayTime, and on refresh it asks the activity for guide data before
 * reloading messages. The shared editMode flag is read by the inner adapter when rows are built
 * and when they are tapped, and each adapter builds a row once per position and keeps it.
 */
package com.veldanix.jmb.ui.message.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldanix.jmb.R;
import com.veldanix.jmb.util.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.message.model.MessageInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.message.MessageActivity;
import com.veldanix.jmb.ui.message.view.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageGuideFragment extends BasicFragment {

	public static final String CLASS_NAME = MessageGuideFragment.class.getName();

	/**
	 * This matches the literal passed to loadMessages by loadIfEmpty and the refresh handler.
	 */
	public final String messageType = "1002";

	private boolean editMode;
	
	private MessageGuideFragmentAdapter adapter;
	/**
	 * Unlike the first fragment's initList, initAdapter does not call loadIfEmpty, so nothing
	 * loads on creation unless the activity or the loading view triggers it.
	 */
	List<MessageInfo> messages = new ArrayList<MessageInfo>();

	/**
	 * Holds the messages ticked in edit mode, in tap order, and is passed whole to
	 * onGuideSelectionChanged after each toggle.
	 */
	public List<MessageInfo> selectedMessages = new ArrayList<MessageInfo>();
	private TextView staytimeText;

	RefreshListViewLayout refreshLayout;

	LinearLayout noMessageLayout;
	ListView messageList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflateRootView(inflater, container,
				R.layout.activity_main_messageguide, this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be found before initAdapter and initRefresh use them.
		initViews();
		initAdapter();
		initRefresh();
	}

	private void initViews() {
		staytimeText = (TextView) rootView.findViewById(
				R.id.staytime_message_text);
		messageList = (ListView) rootView.findViewById(R.id.message_list);
		refreshLayout = (RefreshListViewLayout) rootView.findViewById(
				R.id.swipe_layout);
		noMessageLayout = (LinearLayout) rootView.findViewById(
				R.id.ll_no_message_content);
	}

	private void initAdapter() {
		adapter = new MessageGuideFragmentAdapter(activity, messages);
		messageList.setAdapter(adapter);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		noMessageLayout.setVisibility(View.GONE);

	}

	private void initRefresh() {
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// After 500 ms it asks the activity to refresh guide data, then reloads
						// messages, then clears the spinner without waiting for either result.
						refreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								reloadData();
								((MessageActivity) activity).loadMessages("1002");
								refreshLayout.setRefreshing(false);
							}
						}, 500);
					}

				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.loading_view) {
			loadIfEmpty();
		}
	}

	
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Null or empty input shows the fixed empty-state text and keeps the old adapter. Otherwise a
	 * new adapter is installed so no stale cached rows remain.
	 */
	public void showMessages(List<MessageInfo> messages) {
		if (messages != null && messages.size() != 0) {
			showContentView();
			this.messages = messages;
			adapter = new MessageGuideFragmentAdapter(activity, this.messages);
			messageList.setAdapter(adapter);
		} else {
			showEmptyView("暂无消息");
		}
	}
	
	/**
	 * Null or empty input does nothing. For example, with 10 rows held and 5 appended, start is
	 * 10, the combined list has 15, positions 10 to 14 get unchecked entries with visibility set
	 * by editMode, and rows 0 to 9 stay cached. Only the adapter receives the combined list, and
	 * the fragment's messages field keeps its earlier value.
	 */
	public void appendMessages(List<MessageInfo> messages){
		if (messages != null && messages.size() > 0) {
			int start = adapter.getCount();
			// Copies into a new list, so neither the adapter's old list nor the caller's list is
			// modified.
			List<MessageInfo> all = new ArrayList<MessageInfo>(adapter.messages);
			all.addAll(messages);
			messages = all;
			// Map entries must exist for the new positions before getView runs, since it unboxes
			// both maps for every row it builds.
			for (int i = start; i < all.size(); i++) {
				adapter.checkedStates.put(i, false);
				adapter.visibilities.put(i, editMode ? View.VISIBLE : View.INVISIBLE);
			}
			adapter.setMessages(messages);			
			adapter.notifyDataSetChanged();			
		}
	}

	public void showTip(String msg) {
		showEmptyView(msg);
	}

	public void reloadData() {
		((MessageActivity) activity).refreshGuideData();
	}

	public void showStayTime(String st) {
		// An empty value or a number of zero or less hides the label. For example, "5" shows the
		// countdown text with 5 minutes. Text that is not a number makes parseInt throw
		// NumberFormatException, which is not caught here.
		if (StringUtils.isEmpty(st)||Integer.parseInt(st)<=0 ) {
			staytimeText.setVisibility(View.GONE);

		} else {
			staytimeText.setVisibility(View.VISIBLE);
			staytimeText.setText("留观倒计时:" + st+"分钟");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void openMessage(MessageInfo message) {
		((MessageActivity) activity).markMessageRead(message.getMessage_code());
	}


	public void loadIfEmpty() {
		if (messages == null || messages.size() == 0) {
			((MessageActivity) activity).loadMessages("1002");
		}
	}
	
	/**
	 * The new adapter sets every checkbox from the editMode just assigned, with all boxes
	 * unchecked. A null or empty list changes only the mode flag.
	 */
	public void showCheckBoxes(boolean editMode, List<MessageInfo> datas) {
		this.editMode = editMode;
		if (datas != null) {
			if (datas.size() > 0) {
				for (int i = 0; i < datas.size(); i++) {
					adapter.visibilities.put(i, View.VISIBLE);					
				}
				adapter = new MessageGuideFragmentAdapter(activity, datas);
				messageList.setAdapter(adapter);
			}
		}
	}

	public void hideCheckBoxes(boolean editMode, List<MessageInfo> datas) {
		this.editMode = editMode;
		if (datas != null) {
			if (datas.size() > 0) {
				for (int i = 0; i < datas.size(); i++) {
					adapter.visibilities.put(i, View.INVISIBLE);
				}
				adapter = new MessageGuideFragmentAdapter(activity, datas);
				messageList.setAdapter(adapter);
			}
		}
	}	
	
	/**
	 * Same row model as the plain message adapter, plus setMessages so appendMessages can grow the
	 * list without losing cached rows.
	 */
	public class MessageGuideFragmentAdapter extends BaseAdapter {

		private List<MessageInfo> messages = new ArrayList<MessageInfo>();

		public HashMap<Integer, Integer> visibilities;
		private Context context;
		// Rows are built once per position and reused as they are
		private HashMap<Integer, View> viewCache;

		public HashMap<Integer, Boolean> checkedStates;

		@SuppressLint("UseSparseArrays")
		public MessageGuideFragmentAdapter(Context context,
				List<MessageInfo> messages) {
			this.context = context;
			this.messages = messages;
			this.viewCache = new HashMap<Integer, View>();
			this.visibilities = new HashMap<Integer, Integer>();
			this.checkedStates = new HashMap<Integer, Boolean>();

			if (editMode) {
				for (int i = 0; i < this.messages.size(); i++) {
					checkedStates.put(i, false);
					visibilities.put(i, View.VISIBLE);		
				}
			} else {
				for (int i = 0; i < this.messages.size(); i++) {
					checkedStates.put(i, false);
					visibilities.put(i, View.INVISIBLE);
				}
			}
		}

		/**
		 * Swaps only the list and leaves both maps and the row cache as they are. The caller must
		 * add map entries for new positions and then call notifyDataSetChanged.
		 */
		public void setMessages(List<MessageInfo> messages) {
			this.messages = messages;
		}
		
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public MessageInfo getMessage(int position) {
			return messages.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// convertView is not used, so a row built for a position is returned unchanged
			// afterwards, with its state frozen at build time.
			View rowView = viewCache.get(position);
			if (rowView == null) {
				rowView = LayoutInflater.from(context).inflate(
						R.layout.message_list_item, null);
				TextView time = (TextView) rowView
						.findViewById(R.id.message_time);
				TextView title = (TextView) rowView
						.findViewById(R.id.message_content);

				final ImageView imgDot = (ImageView) rowView
						.findViewById(R.id.img_dot);

				final ImageView listArrow = (ImageView) rowView
						.findViewById(R.id.list_arrow);

				final CheckBox checkBox = (CheckBox) rowView
						.findViewById(R.id.check_box);

				
				// The dot shows only for flag "0" outside edit mode. The arrow is hidden for every
				// row.
				if (messages.get(position).getIs_read().equals("0")) {
					if (editMode) {
						imgDot.setVisibility(View.INVISIBLE);
					} else {
						imgDot.setVisibility(View.VISIBLE);
					}

				} else if (messages.get(position).getIs_read().equals("1")) {
					if (editMode) {
						imgDot.setVisibility(View.INVISIBLE);
					} else {
						imgDot.setVisibility(View.INVISIBLE);
					}
				}
				listArrow.setVisibility(View.INVISIBLE);
				checkBox.setChecked(this.checkedStates.get(position)
						.booleanValue());

				checkBox.setVisibility(this.visibilities.get(position));

				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In edit mode a tap toggles the box and selectedMessages together.
						// Otherwise flag "0" messages go to markMessageRead, and every tapped
						// message opens the detail dialog.
						if (editMode) {
							if (checkBox.isChecked()) {
								checkBox.setChecked(false);
								selectedMessages
										.remove(messages.get(position));
							} else {
								checkBox.setChecked(true);
								selectedMessages.add(messages.get(position));
							}
							((MessageActivity) activity)
									.onGuideSelectionChanged(selectedMessages);

						} else {
							if (messages.get(position).getIs_read()
									.equals("0")) {
								openMessage(messages.get(position));
							}
							showDetail(messages.get(position));
						}

					}
					// Uses the guide detail layout, a new dialog per tap, and a WebView with
					// JavaScript enabled that loads the content as UTF-8 HTML with a null base
					// URL.
					@SuppressLint("SetJavaScriptEnabled")
					public void showDetail(final MessageInfo messageInfo) {
						final AdultDialog dialog = new AdultDialog(context,
								R.style.adult_dialog);
						dialog.setContentLayout(R.layout.message_guide_detail);
						TextView tvClose = (TextView) dialog.findViewById(R.id.tv_close);
						TextView tvVaccineName = (TextView) dialog.findViewById(R.id.tv_vaccine_name);
						WebView webView = (WebView) dialog.findViewById(R.id.web_view);
						
						dialog.show();
						
					    webView.getSettings().setJavaScriptEnabled(true);
					
						//设置标题
						tvVaccineName.setText("消息");
						
						webView.loadDataWithBaseURL(null, messageInfo.getMessage_content(), "text/html", "UTF-8", null);
						
						//关闭对话框
						tvClose.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
							}
						});
					}
				});

				// The row is cached before its texts are set, and since it is the same View object
				// those texts still appear.
				viewCache.put(position, rowView);

				time.setText(messages.get(position).getMessage_time());
				title.setText(messages.get(position).getMessage_title());
			}
			return rowView;
		}
	}

}

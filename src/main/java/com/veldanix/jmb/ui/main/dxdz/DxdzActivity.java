/*
 * Entry screen for the SMS reminder service. It shows four fixed feature cards in a two-column
 * grid and fills the service name, price and daily price from data requested with the selected
 * binder's city code. Requests go out through ChildrenLogic, which is attached to this activity's
 * handler, and each reply comes back as a message code in handleMessage. The open button, the
 * year-service row and items of non-"0" type all send the same child status request, and the
 * requesting flag lets only one run at a time. The status reply decides whether the already-opened
 * page or the new-open page starts.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.DxdzInfo;
import com.veldanix.jmb.logic.children.model.DxdzItemInfo;
import com.veldanix.jmb.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信提醒 入口页
 */
public class DxdzActivity extends DxdzBaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "DxdzActivity";
    
    private LinearLayout titleLayout2;
    private ImageView topImage;
    private ImageView descImage;
    private RelativeLayout yearServiceLayout;
    private RecyclerView contentList;

    /**
     * Fixed card data for the grid; the adapter keeps a reference to this same list.
     */
    List<DxdzItemInfo> itemInfos = new ArrayList<>();
    private DxdzItemAdapter itemAdapter;
    private TextView serviceNameView;
    private Button openButton;
    private TextView tipView;

    /**
     * Service offers from message 2150. Only the first entry feeds the header views, but
     * onItemClick indexes the list by position. It stays null until that message arrives.
     */
    private List<DxdzInfo> infoList;

    //加锁防重复提交
    private boolean requesting = false;
    
    private ChildrenLogic childrenLogic;
    
    /**
     * Attaching the logic to the handler and lifecycle routes its replies into handleMessage. This
     * must happen before onCreate reaches initList, because loadInfo there calls childrenLogic.
     */
    @Override
    protected void initLogic() {
        childrenLogic = new ChildrenLogic();
        childrenLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dxdz_enter_layout);
        initViews();
        initList();
        bindListeners();
    }


    private void initViews() {
        descImage = findViewById(R.id.img_kt_desc);
        yearServiceLayout = findViewById(R.id.rl_year_service);
        contentList = findViewById(R.id.rv_content);
        serviceNameView = findViewById(R.id.tv_service_name);
        openButton = findViewById(R.id.btn_open);
        tipView = findViewById(R.id.tv_tip);
        topImage = findViewById(R.id.img_top);
        titleLayout2 = findViewById(R.id.ll_common_title_view);
        titleLayout2.setBackgroundColor(getResources().getColor(R.color.blue_1296f9));
        setTitleBar(true, "短信提醒", false);
        //设置图
        GlideImageService glide = new GlideImageService();
        glide.loadImage(DxdzActivity.this, topImage, getResources().getDrawable(R.drawable.ic_dxdz_top));
    }

    private void initList(){
        itemInfos.add(new DxdzItemInfo(R.drawable.ic_dxdz_jsjz, "及时接种", "早提醒"));
        itemInfos.add(new DxdzItemInfo(R.drawable.ic_dxdz_jjzs, "接种知识", "早了解"));
        itemInfos.add(new DxdzItemInfo(R.drawable.ic_dxdz_notice, "注意事项", "早知道"));
        itemInfos.add(new DxdzItemInfo(R.drawable.ic_dxdz_confirm, "接种确认", "早安心"));

        itemAdapter = new DxdzItemAdapter(this, itemInfos, R.layout.activity_dxdz_list_item_layout);
        // With two columns, even positions form the left column and odd positions the right; the
        // margin logic in bindItemView relies on this.
        contentList.setLayoutManager(new GridLayoutManager(this, 2));
        // The request is sent before the adapter is attached. Its reply only touches the header
        // views, so this order does not affect the grid.
        loadInfo();

        contentList.setAdapter(itemAdapter);
    }

    private void bindListeners() {
        descImage.setOnClickListener(this);
        yearServiceLayout.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }

    private void loadInfo(){
        childrenLogic.requestByCityCode(AppDroid.getInstance().loadSelectedBinder().getCityCode());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Both entry points share one guarded status request. A second tap while requesting is
            // true returns at once; the flag is cleared by message 2157 or by onPause.
            case R.id.btn_open:
            case R.id.rl_year_service:
                if (requesting) {
                    return;
                }
                requesting = true;
                showLoading("正在获取数据，请稍等");
                childrenLogic.requestChildStatus(AppDroid.getInstance().loadSelectedBinder().getPersonCode());
                break;
            case R.id.img_kt_desc:
                showLoading("正在请求数据");
                childrenLogic.requestCityType(AppDroid.getInstance().loadSelectedBinder().getCityCode(),"0");
                break;
            // Tapping loading_view repeats the city-code request as a retry.
            case R.id.loading_view:
                loadInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2150: {
                closeLoadingView();
                infoList = (List<DxdzInfo>) msg.obj;
                // Only the first offer is shown: its name, plus its price and day price inserted
                // into the dxdz_open and dxdz_tip format strings. A null or empty list leaves the
                // views unchanged.
                if (infoList != null && infoList.size() > 0) {
                    serviceNameView.setText(infoList.get(0).getName());
                    openButton.setText(String.format(getResources().getString(R.string.dxdz_open), infoList.get(0).getPrice()));
                    tipView.setText(String.format(getResources().getString(R.string.dxdz_tip), infoList.get(0).getDayPrice()));
                }

            }
            break;
            case 2151: {
                // Failure text comes from msg.obj when present and appears as an error tip on the
                // page; case 2153 shows the same kind of text as a toast instead.
                String errString = "访问数据失败";
                if (msg.obj != null) {
                    errString = msg.obj.toString();
                }
                showErrorTip(errString);
            }
            break;
            case 2152: {
                String status = null;
                if (msg.obj != null) {
                    status = msg.obj.toString();
                }
                // The status may be null here; it is passed as intent_data for DxdzDescActivity.
                Intent intent = new Intent(this, DxdzDescActivity.class);
                intent.putExtra("intent_data", status);
                startActivity(intent);
            }
            break;
            case 2153: {
                String errString = "访问数据失败";
                if (msg.obj != null) {
                    errString = msg.obj.toString();
                }
                showToast(errString);
            }
            break;
            case 2156:
                // The status defaults to "0", so a missing result opens the new-open page. Only
                // exactly "1" opens DxdzBnAlreadyOpenedActivity; "2", for example, opens
                // DxdzBnNewOpenActivity.
                String status = "0";
                if (msg.obj != null) {
                   status = msg.obj.toString();
                }
                if (!TextUtils.isEmpty(status) && "1".equals(status)) {
                    startActivity(new Intent(this, DxdzBnAlreadyOpenedActivity.class));
                } else {
                    startActivity(new Intent(this, DxdzBnNewOpenActivity.class));
                }
                break;
            case 2157:
                // Releases the lock taken before requestChildStatus, so the next status request
                // can go out.
                requesting = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the lock on pause re-enables the buttons after the user comes back, even if
        // 2157 never arrived.
        requesting = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("0".equals(infoList.get(position).getType())){
            startActivity(new Intent(DxdzActivity.this, DxdzYdActivity.class));
        }else {
            if (requesting) {
                return;
            }
            requesting = true;
            showLoading("正在获取数据，请稍等");
            childrenLogic.requestChildStatus(AppDroid.getInstance().loadSelectedBinder().getPersonCode());
        }
    }

    /**
     * Adds spacing below every item and to the left of odd positions only. For example, position 3
     * gets left = spacing, while position 4, in the left column, gets 0.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.bottom = spacing;
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.left = 0;
            }
        }
    }

    private class DxdzItemAdapter extends CommonRecycleViewAdapter{
        private Context context;
        private List<DxdzItemInfo> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((CommonViewHolder) holder,position);
        }

        public DxdzItemAdapter(Context context, List<DxdzItemInfo> items, int layout) {
            super(context, items, layout);
            this.context = context;
            this.items = items;
        }

        @Override
        public void bindItemView(final CommonViewHolder holder, int position) {
            LinearLayout linearLayout = holder.itemView.findViewById(R.id.ll_dz_item);
            // Two square cells split displayWidth less three 15dp gaps. For example, with 1080
            // and 15dp = 45px, (1080 - 135) / 2 = 472.
            int itemWidth = (AppDroid.getInstance().displayWidth - AppUtils.dpToPx(context, 15) * 3) / 2;
            RecyclerView.LayoutParams itemLp = new RecyclerView.LayoutParams(itemWidth, itemWidth);
            itemLp.bottomMargin = AppUtils.dpToPx(context, 15);
            // Half a gap on the inner side of each card adds up to one 15dp gap between the
            // columns. With 15dp = 45px, the left card gets rightMargin 22 and the right card gets
            // leftMargin 22.
            if (position % 2 == 0) {
                itemLp.rightMargin = AppUtils.dpToPx(context, 15) / 2;
            } else {
                itemLp.leftMargin = AppUtils.dpToPx(context, 15) / 2;
            }
            linearLayout.setLayoutParams(itemLp);
            DxdzItemInfo item = items.get(position);
            setImageResource2(holder, R.id.img_top, item.getResId());
            setText2(holder, R.id.tv_name, item.getName());
            setText2(holder, R.id.tv_desc, item.getDescription());
        }
    }
}

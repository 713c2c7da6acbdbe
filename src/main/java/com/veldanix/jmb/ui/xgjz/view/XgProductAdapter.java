package com.veldanix.jmb.ui.xgjz.view;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerListAdapter;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.logic.adult.model.PersonalInfo;

import java.util.List;

/**
 * 新冠接种的两种列表：
 * 弹出框中的疫苗制品/生产厂家列表（RecyclerView，点击一项交给 OnProductSelectListener）；
 * 新冠受种者列表（ListView，可单选受种者、删除受种者，二维码页面每分钟刷新一次）。
 */
public class XgProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerListAdapter {

    /**
     * 列表的回调，实现者只需覆写用到的方法
     */
    public interface OnProductSelectListener {
        /** 选中一个疫苗制品或生产厂家 */
        default void onProductSelected(CheckUserHasXGInfo info) {
        }

        /** 点击受种者的删除按钮，参数为该行视图（tag 为 PersonalInfo） */
        default void deletePatient(View patientLayout) {
        }
    }

    private Context context;

    // 疫苗制品/生产厂家
    private List<CheckUserHasXGInfo> products;
    private int itemLayoutId;
    /** "1" 疫苗制品，"2" 生产厂家 */
    private String infoType;

    // 受种者
    private List<PersonalInfo> persons;
    /** 页面类型："1" 查看（显示二维码），"2" 或空为选择受种者 */
    private String pageType;
    private int selectedPosition = -1;

    private OnProductSelectListener listener;
    private final DataSetObservable dataSetObservable = RecyclerListAdapter.forwardChanges(this);

    /** 受种者二维码定时刷新（消息 1） */
    public Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                notifyDataSetChanged();
                sendEmptyMessageDelayed(1, 60000);
            }
        }
    };

    public XgProductAdapter(Context context, List<CheckUserHasXGInfo> products, int itemLayoutId, String infoType) {
        this.context = context;
        this.products = products;
        this.itemLayoutId = itemLayoutId;
        this.infoType = infoType;
    }

    public XgProductAdapter(Context context, List<PersonalInfo> persons, String pageType) {
        this.context = context;
        this.persons = persons;
        this.pageType = pageType;
    }

    @Override
    public DataSetObservable listObservers() {
        return dataSetObservable;
    }

    public void setOnProductSelectListener(OnProductSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<PersonalInfo> persons, OnProductSelectListener listener) {
        this.persons = persons;
        this.listener = listener;
        this.selectedPosition = -1;
        refreshHandler.removeMessages(1);
        notifyDataSetChanged();
    }

    /** 选中的受种者，未选时为 null */
    public PersonalInfo getSelectedPerson() {
        if (persons == null || selectedPosition < 0 || selectedPosition >= persons.size()) {
            return null;
        }
        return persons.get(selectedPosition);
    }

    //------------------------------ 疫苗制品/生产厂家（RecyclerView） ------------------------------

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CheckUserHasXGInfo info = products.get(position);
        TextView nameView = (TextView) holder.itemView.findViewById(R.id.tv_xg_product_name);
        if (TextUtils.equals("2", infoType)) {
            nameView.setText(info.getFactoryName());
        } else {
            nameView.setText(!TextUtils.isEmpty(info.getProductName()) ? info.getProductName() : info.getVaccineName());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProductSelected(info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (persons != null) {
            return persons.size();
        }
        return products == null ? 0 : products.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //------------------------------ 受种者（ListView） ------------------------------

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xg_patient_list_item_layout, parent, false);
        }
        final PersonalInfo person = persons.get(position);
        final View patientLayout = convertView.findViewById(R.id.ll_patient_view);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_patient_name);
        TextView cidView = (TextView) convertView.findViewById(R.id.tv_patient_cid);
        ImageView selectView = (ImageView) convertView.findViewById(R.id.img_patient_select);
        TextView deleteView = (TextView) convertView.findViewById(R.id.tv_patient_delete);
        TextView qrView = (TextView) convertView.findViewById(R.id.tv_patient_qr_code);

        patientLayout.setTag(person);
        nameView.setText(person.getName());
        cidView.setText(person.getCid());
        boolean viewOnly = TextUtils.equals("1", pageType);
        if (viewOnly) {
            selectView.setVisibility(View.GONE);
            qrView.setVisibility(TextUtils.isEmpty(person.getQrCodeValue()) ? View.GONE : View.VISIBLE);
            qrView.setText(person.getQrCodeValue());
        } else {
            qrView.setVisibility(View.GONE);
            selectView.setVisibility(View.VISIBLE);
            selectView.setSelected(position == selectedPosition);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals("1", pageType)) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.deletePatient(patientLayout);
                }
            }
        });
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return persons != null ? persons.get(position) : products.get(position);
    }
}

/*
 * Lists PersonInfoBean entries and tracks one selected person by personCode. The first person is
 * selected on construction, tapping a row or its check image selects that person, and
 * getSelectedPerson looks up the entry with the selected code. The highlighted check image is kept
 * in selectedView, so selecting another person clears the previous highlight.
 */
package com.veldanix.jmb.ui.bind.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.person.model.PersonInfoBean;

import java.util.List;

public class ChildAdapter extends CommonRecycleViewAdapter {
    private String selectedCode;

    private ImageView selectedView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemView((CommonViewHolder) holder, i);
    }

    public ChildAdapter(Context context, List<PersonInfoBean> items) {
        super(context, R.layout.item_select_child);
        this.items = items;
        // Requires a non-empty list, because items.get(0) throws on an empty one.
        selectedCode = items.get(0).getPersonCode();
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int pos) {
        final PersonInfoBean person = (PersonInfoBean) items.get(pos);
        LinearLayout layout = (LinearLayout) holder.getView(R.id.ll_content_layout);
        final ImageView checkImage = (ImageView) holder.getView(R.id.image_check);
        setText2(holder, R.id.text_name, person.getName());
        setText2(holder, R.id.text_birth, person.getBirth());
        setText2(holder, R.id.text_child_code, person.getPersonCode());
        setText2(holder, R.id.text_child_city, person.getCityName());
        // Rows are highlighted by comparing codes, so the selection survives rebinding.
        if (TextUtils.equals(person.getPersonCode(), selectedCode)) {
            selectView(checkImage);
        } else {
            checkImage.setSelected(false);
        }
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCode = person.getPersonCode();
                selectView(checkImage);
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCode = person.getPersonCode();
                selectView(checkImage);
            }
        });
    }

    /**
     * Only one check image holds the selected state at a time.
     */
    private void selectView(ImageView image) {
        if (selectedView != null) selectedView.setSelected(false);
        selectedView = image;
        selectedView.setSelected(true);
    }

    public PersonInfoBean getSelectedPerson() {
        for (int i=0;i<items.size(); i++) {
            // With duplicate codes the first matching person is returned, and null is returned if
            // none match.
            if (TextUtils.equals(((PersonInfoBean) items.get(i)).getPersonCode(), selectedCode)) {
                return (PersonInfoBean) items.get(i);
            }
        }
        return null;
    }
}

/*
 * Binds FAQ rows whose items are untyped. A Map item supplies its "question" and "answer" values;
 * any other object is shown as the question, with an empty answer.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;

import java.util.Map;

/**
 * 疫苗常见问题：每行一个问题（question）和回答（answer）。
 */
public class VaccineFaqAdapter extends HolderListAdapter<Object, View> {

    public VaccineFaqAdapter(Context context) {
        super(context, null, R.layout.adult_vaccine_faq_item_layout);
    }

    @Override
    protected void bind(View row, Object item, int position) {
        TextView questionView = (TextView) row.findViewById(R.id.tv_question);
        TextView answerView = (TextView) row.findViewById(R.id.tv_answer);
        // A Map that lacks those keys, or holds null under them, produces empty texts instead of
        // the string null.
        if (item instanceof Map) {
            Map map = (Map) item;
            questionView.setText(valueOf(map.get("question")));
            answerView.setText(valueOf(map.get("answer")));
        } else {
            questionView.setText(valueOf(item));
            answerView.setText("");
        }
    }

    /**
     * Unlike String.valueOf, this turns null into an empty string.
     */
    private static String valueOf(Object value) {
        return value == null ? "" : value.toString();
    }
}

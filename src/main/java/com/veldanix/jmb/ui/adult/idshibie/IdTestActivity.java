/*
 * Screen that inflates its layout and caches two text views and an image view in fields, passing
 * activity results on to BasicActivity.
 */
package com.veldanix.jmb.ui.adult.idshibie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;

public class IdTestActivity extends BasicActivity {
    
    private TextView nameText;
    private TextView numText;
    private ImageView imageView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_idsb_test_layout);

        // These lookups must come after setContentView, because findViewById finds no views before
        // it and returns null.
        nameText = (TextView) findViewById(R.id.tv_name);
        numText = (TextView) findViewById(R.id.tv_num);
        imageView = (ImageView) findViewById(R.id.img);
    }

    /**
     * Public with one View parameter, which matches what android:onClick in a layout requires.
     */
    public void shibieOCR(View view) {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initLogic() {
        
    }
}

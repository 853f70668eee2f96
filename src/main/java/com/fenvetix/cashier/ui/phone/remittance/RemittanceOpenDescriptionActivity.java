/*
 * Shows the large-amount service description; its one button opens the application screen and
 * closes this one.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.cashier.ui.BaseActivity;

/**
 * 大额服务说明, "立即开通" 打开开通申请
 */
public class RemittanceOpenDescriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("cashier_activity_remittance_open_description"));
        // initUI must follow setContentView, because it looks up the button in that layout.
        initUI();
    }

    @Override
    protected void initUI() {
        super.initUI();
        navigationBar.setTitle("大额服务");
        findViewById(getId("cashier_remittance_open_now")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RemittanceOpenDescriptionActivity.this, RemittanceOpenActivity.class));
                // Because this screen finishes, Back from the application screen skips the
                // description.
                finish();
            }
        });
    }
}

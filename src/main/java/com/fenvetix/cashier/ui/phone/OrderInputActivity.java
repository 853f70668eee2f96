/*
 * Input pages extend this to gather fields into the "trans_info" transaction before payment.
 * Subclasses call showInput in onCreate after super, because the layout is set there. On the next
 * button, fill() validates the input and writes it into transInfo, returning a message to show or
 * null to proceed. On success, the page's own intent, with all its extras, is redirected to
 * nextActivity() and started; this page stays on the back stack.
 */
package com.fenvetix.cashier.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.cashier.trans.BaseTransInfo;
import com.fenvetix.cashier.ui.BaseActivity;

/**
 * 交易前的输入页 (布局 cashier_activity_order_input): 显示子类要的输入框, "下一步" 时由子类填进 "trans_info" 的
 * 交易, 再带着本页的 intent 打开下一页
 */
public abstract class OrderInputActivity extends BaseActivity {
    protected BaseTransInfo transInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transaction must be in the extra, because its title is read right after initUI.
        transInfo = (BaseTransInfo) getIntent().getSerializableExtra("trans_info");
        setContentView(getLayout("cashier_activity_order_input"));
        initUI();
        navigationBar.setTitle(transInfo.getTransTitle());
        findViewById(getId("cashier_order_next")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String error = fill();
                // A non-null string blocks navigation and is shown as a toast, for example
                // "请输入收款金额".
                if (error != null) {
                    showToast(error);
                    return;
                }
                // Reusing getIntent keeps every extra the page received. setClass redirects it,
                // and trans_info is overwritten with the filled object.
                Intent intent = getIntent();
                intent.setClass(OrderInputActivity.this, nextActivity());
                intent.putExtra("trans_info", transInfo);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示一个输入框 (cashier_input_amount, _target, _name, _bank, _phone)
     */
    protected EditText showInput(String id, String hint) {
        EditText input = findViewById(getId(id));
        input.setHint(hint);
        input.setVisibility(View.VISIBLE);
        return input;
    }

    /**
     * This returns the trimmed text of the view with the given id name, which must be an EditText.
     */
    protected String text(String id) {
        return ((EditText) findViewById(getId(id))).getText().toString().trim();
    }

    /**
     * 把输入填进 transInfo; 有误时返回提示
     */
    protected abstract String fill();

    protected abstract Class<?> nextActivity();
}

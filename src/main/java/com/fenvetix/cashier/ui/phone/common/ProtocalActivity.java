/*
 * One fixed text page is shown, chosen by the EProtocalType passed in the "protocalKey" extra. The
 * enum constant carries both the navigation title and the body text.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvetix.cashier.ui.BaseActivity;

/**
 * 协议与帮助 (extra "protocalKey" 为 EProtocalType)
 */
public class ProtocalActivity extends BaseActivity {

    /**
     * Each constant pairs a page title with its body. Callers pass a constant as a Serializable
     * extra, which works because Java enums are serializable.
     */
    public enum EProtocalType {
        BIG_AMOUNT_REMITP_ROTOCAL("大额转账服务协议",
                "开通大额转账服务后, 单笔转账金额可超过普通限额。转出卡须为本人名下的银行卡, 卡号与姓名须与开户信息一致。"),
        COLLECTION_CANCEL_HELP("撤销帮助",
                "当日的收款可以撤销: 输入登录密码, 刷原交易的卡并输入密码, 撤销成功后款项原路退回。");

        final String title;
        final String text;

        EProtocalType(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("cashier_activity_protocal"));
        initUI();
        // The extra must be present; a null here throws on the next line when its title is read.
        EProtocalType type = (EProtocalType) getIntent().getSerializableExtra("protocalKey");
        navigationBar.setTitle(type.title);
        ((TextView) findViewById(getId("cashier_protocal_text"))).setText(type.text);
    }
}

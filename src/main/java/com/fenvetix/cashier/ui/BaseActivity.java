/*
 * Shared base of the cashier pages. Both back paths feed one chain: the navigation bar's back
 * button and the system back key call cancelClick, which calls usrCancel, which finishes the page.
 * A subclass can override any link of that chain to intercept leaving. A single progress dialog is
 * created on first use and reused for the life of the activity.
 */
package com.fenvetix.cashier.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.fenvetix.cashier.ui.component.NavigationBar;
import com.fenvetix.cashier.ui.core.FenvetixPayment;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.util.ErrorUtil;
import com.fenvetix.cashier.util.ResourceUtils;
import com.fenvetix.cashier.util.StringUtils;

/**
 * 收银台页面的基类: 按名字找资源 (应用包下), 导航栏 (返回即 cancelClick), defaultHandler 把消息交给 handleMessage,
 * 以及任何线程都可调用的提示与进度框。
 */
public class BaseActivity extends Activity implements Handler.Callback {
    protected final Activity me = this;
    protected final FenvetixPayment fenvetixPayment = FenvetixPayment.getInstance();
    /**
     * Uses the main looper with this activity as the callback, so a message sent from any thread
     * reaches handleMessage on the main thread. The default handleMessage returns false and
     * handles nothing.
     */
    protected final Handler defaultHandler = new Handler(Looper.getMainLooper(), this);
    protected NavigationBar navigationBar;
    private CustomDialog progress;

    protected int getLayout(String name) {
        return ResourceUtils.getId(this, name, "layout");
    }

    protected int getId(String name) {
        return ResourceUtils.getId(this, name, "id");
    }

    protected int getDrawable(String name) {
        return ResourceUtils.getId(this, name, "drawable");
    }

    /**
     * 在 setContentView 之后调用: 绑定导航栏
     */
    protected void initUI() {
        // navigationBar stays null until this runs, so a subclass must call it before using the
        // bar, for example before setting a title.
        navigationBar = new NavigationBar(this);
        navigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through cancelClick instead of the default finish, so one
        // subclass override covers both back paths.
        cancelClick();
    }

    protected void cancelClick() {
        usrCancel();
    }

    /**
     * 用户离开本页
     */
    protected void usrCancel() {
        finish();
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showProgressBar() {
        showProgressDialog(null);
    }

    protected void hideProgressBar() {
        hideProgressDialog();
    }

    protected void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built once with an empty message; the real text is set below on every call.
                if (progress == null) {
                    progress = DialogCreator.createDialogWithMessage(BaseActivity.this, "");
                }
                // A null message shows the default waiting text.
                progress.setMessage(message == null ? "请稍候..." : message);
                // Skipped while the activity is finishing, because showing a dialog on a window
                // that is going away can throw. The isShowing check lets repeated calls update the
                // text without showing the dialog twice.
                if (!isFinishing() && !progress.isShowing()) {
                    progress.show();
                }
            }
        });
    }

    protected void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when the dialog was never created or is already hidden.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * 请求出错: 记下, 会话已不在时提示
     */
    protected void exceptionFilter(Exception e) {
        StringUtils.logException(e);
        // Every error is logged, but only a lost login is shown to the user; any other message is
        // left for the caller.
        if (ErrorUtil.isNotLoggedIn(e)) {
            showToast("登录已失效, 请重新登录");
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // onDestroy runs on the main thread, so runOnUiThread runs the hide at once, before the
        // activity goes away.
        hideProgressDialog();
        super.onDestroy();
    }
}

/*
 * Gates a charge screen on the account's verification state before the host activity may stay
 * open. onCreate reads the password-check flag and starts checkAudit, which fetches audit info and
 * branches on company versus personal accounts: it may show a company-verification dialog, open a
 * routed page, start BindBankcardAuthActivity, or run checkOperateAuth to ask whether a payment
 * password exists. The personAuthed and operateAuthPassed flags are shared by these callbacks.
 * onActivityResult re-queries the audit after the bank-card flow and uses finishIfNotAuthorized to
 * close the activity while either required condition is still unmet. Failure paths finish the
 * host, either directly or when it is still unauthorized.
 */
package com.lanvitor.android.sdk.wallet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.WalletResources;
import com.lanvitor.android.sdk.wallet.activity.BindBankcardAuthActivity;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.ApiResponse;
import com.lanvitor.android.sdk.wallet.api.WalletClient;
import com.lanvitor.android.sdk.wallet.helper.ErrorHandler;
import com.lanvitor.android.sdk.wallet.helper.PayPasswordDialogs;
import com.lanvitor.android.sdk.wallet.dialogs.AlertDialog2;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.network.ApiClient;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.utils.ToastUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public final class ChargeFragment extends Fragment {
    /**
     * Stores the flag under the same key onCreate reads; onCreate calls getArguments() without a
     * null check, so the fragment is expected to be built through this method.
     */
    public static ChargeFragment newInstance(boolean checkPasswordAdditional) {
        Bundle args = new Bundle();
        args.putBoolean("key_check_password_additional", checkPasswordAdditional);

        ChargeFragment fragment = new ChargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Has no view of its own; the fragment only drives dialogs, routing and activity results
        // for its host.
        return null;
    }

    /**
     * When true, a payment password must exist as well as identity verification; read from the
     * arguments in onCreate.
     */
    private boolean checkPasswordAdditional = false;

    /**
     * Set when the personal real-name check passes in checkAudit, or when isAuthenticated passes
     * after the bank-card flow; read by finishIfNotAuthorized.
     */
    private boolean personAuthed = false;

    /**
     * Set from the r_code field returned by hasPassword or by a successful set-password dialog; it
     * only matters when checkPasswordAdditional is true.
     */
    private boolean operateAuthPassed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        this.checkPasswordAdditional = args.getBoolean("key_check_password_additional");

        // Runs the audit request as soon as the fragment is created, before any view exists.
        checkAudit();
    }

    /**
     * 检查是否设置了支付密码之类的
     *
     */
    private void checkOperateAuth() {
        // Captured before the asynchronous call so both callbacks can finish the host activity
        // later.
        Activity activity = getActivity();
        WalletClient.getInstance().hasPassword(new AbstractRestClient.ResponseCallback() {
            @Override
            public void onFailure(ApiResponse response, Throwable e) {
                // checkAudit may already have dismissed the dialog; dismissing it here covers the
                // personal path, where checkAudit showed it again before calling this method.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ErrorHandler.showApiError(response, e, "网路异常");
                // Without a confirmed answer the charge screen cannot continue, so the host
                // closes.
                activity.finish();
            }

            @Override
            public void onSuccess(ApiResponse response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                JSONObject res = (JSONObject) response.getData();
                // optBoolean yields false when r_code is absent, which is treated the same as no
                // password being set.
                operateAuthPassed = res.optBoolean("r_code");
                if (!operateAuthPassed) {
                    // Offers to set a password: success only records the flag, while the dismiss
                    // runnable closes the host activity.
                    PayPasswordDialogs.showSetPayPasswordDialogWithDismiss(
                            activity.findViewById(android.R.id.content),
                            new PayPasswordDialogs.SuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    operateAuthPassed = true;
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    activity.finish();
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * Loading dialog shown by checkAudit and reused by checkOperateAuth; onDestroy dismisses it.
     */
    private LoadingDialog progressDialog;

    /**
     * True while the audit re-query started in onActivityResult is in flight; checkAudit returns
     * early during that window so two audit requests do not run at once.
     */
    private boolean auditing;

    private void checkAudit() {
        if (auditing) {
            return;
        }
        final Activity activity = getActivity();
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        ApiClient.getApi().getAuditInfo().enqueue(new retrofit2.Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                // Dismissed first so every branch below starts with no loading dialog; only the
                // personal branch shows it again.
                progressDialog.dismiss();

                // Retrofit gives a null body for a non-success HTTP response; with no data to
                // branch on, the host closes.
                if (response.body() == null) {
                    ToastUtils.show("很抱歉，系统在开小差，请稍后再试～");
                    activity.finish();
                    return;
                }
                final AuditInfo audit = response.body().getData();
                // Company accounts take this branch; anything else is handled as a personal
                // account.
                if (audit.isCompanyType()) {
                    //企业背书
                    if (audit.needCompanyAuth()) {
                        //没有进行企业认证
                        final AlertDialog2 dialog = new AlertDialog2(activity);
                        // Either button closes the host; the positive button first opens the
                        // company verification URL taken from businessRealNameState.
                        dialog.setTitleText("企业认证");
                        dialog.setMessageText("请先完成企业认证");
                        dialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finishActivity();
                            }
                        });
                        dialog.setPositiveButton("去企业认证", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                String targetUri = audit.businessRealNameState.toShopAuthUrl;
                                Router.open(activity, targetUri);
                                finishActivity();
                            }
                        });
                        dialog.setButtonColor(WalletResources.Color2.fenvetix_orange);
                        dialog.show();
                    } else if (audit.hasNewAuth()){
                        // Under hasNewAuth the host stays open; with the password flag off,
                        // nothing further happens here.
                        if (checkPasswordAdditional) {
                            checkOperateAuth();
                        }
                    } else {
                        //如果有操作权限，就去打开页面，否则提示没有操作权限
                        if (audit.hasOperateAuth()) {
                            // The protocol URI is opened only if it is non-empty, and the host
                            // finishes either way, as it also does when operate permission is
                            // missing.
                            String targetUri = audit.getBusinessProtocol();
                            if (!TextUtils.isEmpty(targetUri)) {
                                Router.open(activity, targetUri);
                            }
                        } else {
                            ToastUtils.show("您暂无操作权限");
                        }
                        finishActivity();
                    }
                } else {//个人背书
                    // When personRealNameState is null, neither branch runs and the host stays
                    // open with the dialog already dismissed.
                    AuditInfo.PersonRealNameState personAudit = audit.personRealNameState;
                    if (personAudit != null) {
                        if (personAudit.hasPersonAuth()) {
                            personAuthed = true;
                            if (checkPasswordAdditional) {
                                // Shown again because it was dismissed at the top of onResponse;
                                // checkOperateAuth dismisses it on either outcome.
                                progressDialog.show();
                                checkOperateAuth();
                            }
                            // Returns without finishing so the charge screen stays usable once
                            // verified.
                            return;
                        }
                        //未完成认证
                        personAuthed = false;
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // 0x12d is the request code that onActivityResult matches to resume
                            // work after the bank-card verification screen returns.
                            startActivityForResult(new Intent(activity, BindBankcardAuthActivity.class), 0x12d);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                progressDialog.dismiss();
                ToastUtils.show("很抱歉，系统在开小差，请稍后再试～");
                activity.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored; resultCode is not checked, so leaving the bank-card
        // screen by any means also triggers the re-query.
        if (requestCode == 0x12d) {
            // Nothing is done when both conditions already hold, for example personAuthed true
            // with the password flag off.
            if (!personAuthed || (checkPasswordAdditional && !operateAuthPassed)) {
                final Activity activity = getActivity();
                // This local dialog shadows the field; every callback below shows and dismisses
                // this local one.
                final LoadingDialog progressDialog = new LoadingDialog(activity);
                progressDialog.show();
                // Makes checkAudit return early until one of the callbacks clears the flag.
                auditing = true;

                ApiClient.getApi().getAuditInfo().enqueue(new retrofit2.Callback<StdResponse<AuditInfo>>() {
                    @Override
                    public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                        progressDialog.dismiss();
                        auditing = false;

                        if (response.body() == null) {
                            finishIfNotAuthorized();
                            return;
                        }
                        AuditInfo audit = response.body().getData();
                        // Uses isAuthenticated on the whole audit rather than the personal state
                        // that checkAudit checked.
                        if (audit.isAuthenticated()) {
                            personAuthed = true;

                            // Example: with the flag on and no password yet, hasPassword is asked;
                            // with the flag off, the host stays open because personAuthed is now
                            // true.
                            if (checkPasswordAdditional && !operateAuthPassed) {
                                progressDialog.show();
                                WalletClient.getInstance().hasPassword(new AbstractRestClient.ResponseCallback() {
                                    @Override
                                    public void onFailure(ApiResponse response, Throwable e) {
                                        progressDialog.dismiss();
                                        // finishIfNotAuthorized closes the host here, since
                                        // operateAuthPassed is still false while the flag is on.
                                        finishIfNotAuthorized();
                                    }

                                    @Override
                                    public void onSuccess(ApiResponse response) {
                                        progressDialog.dismiss();
                                        JSONObject res = (JSONObject) response.getData();
                                        operateAuthPassed = res.optBoolean("r_code");
                                        if (checkPasswordAdditional) {
                                            if (!operateAuthPassed) {
                                                //提示设置支付密码
                                                PayPasswordDialogs.showSetPayPasswordDialogWithDismiss(
                                                        activity.findViewById(android.R.id.content),
                                                        new PayPasswordDialogs.SuccessCallback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                operateAuthPassed = true;
                                                            }
                                                        }, new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Dismissal closes the host only if the success
                                                                // callback has not already set operateAuthPassed.
                                                                finishIfNotAuthorized();
                                                            }
                                                        }
                                                );
                                            }
                                        } else {
                                            finishIfNotAuthorized();
                                        }
                                    }
                                });
                            }
                        } else {
                            // personAuthed stays false, so the host closes.
                            finishIfNotAuthorized();
                        }
                    }

                    @Override
                    public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                        progressDialog.dismiss();
                        auditing = false;
                        // The bank-card flow is only started while personAuthed is false, so a
                        // network failure here closes the host.
                        finishIfNotAuthorized();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the checkAudit loading dialog from outliving the fragment when a request is still
        // pending.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * getActivity() returns null once the fragment is detached, so callbacks that arrive late skip
     * finishing.
     */
    private void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Example: with checkPasswordAdditional true, personAuthed true and operateAuthPassed false,
     * the condition holds and the host finishes; with operateAuthPassed true, the host stays.
     */
    private void finishIfNotAuthorized() {
        if (!personAuthed || (checkPasswordAdditional && !operateAuthPassed)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

}

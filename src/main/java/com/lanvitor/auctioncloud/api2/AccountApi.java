/*
 * Wraps the account endpoints from ApiClient.getAccountApi() as callback-style calls. Each call
 * returns a Subscription that is passed through BaseApi's track. Every method follows the same
 * chain: it builds the request arguments, applies SchedulerTransformer.ioToMainTransformer,
 * unwraps the standard server envelope with ResponseTransformer.stdResponseTransformer, and may
 * map the DTO to a VO. It then subscribes with a ResultSubscriber that forwards success to
 * callback.onNext and failure to callback.onError with its error code. Login, register and the
 * user-info fetch also write fields into SharedPreferences inside the map step, before the caller
 * is notified. PushApi and UriRouter read those keys back later.
 */
package com.lanvitor.auctioncloud.api2;

import com.lanvitor.android.sdk.auction.api2.BaseApi;
import com.lanvitor.android.sdk.auction.helper.reactive.ResponseTransformer;
import com.lanvitor.android.sdk.auction.helper.reactive.ResultSubscriber;
import com.lanvitor.android.sdk.auction.helper.reactive.SchedulerTransformer;
import com.lanvitor.android.sdk.auction.helper.subscriber.SimpleCallback;
import com.lanvitor.android.sdk.auction.util.SharedPreferencesUtils;
import com.lanvitor.auctioncloud.CloudApplication;
import com.lanvitor.auctioncloud.api.ApiClient;
import com.lanvitor.auctioncloud.data.dto.LoginInfoDTO;
import com.lanvitor.auctioncloud.data.dto.UserInfoDTO;
import com.lanvitor.auctioncloud.data.vo.LoginInfoVO;
import com.lanvitor.auctioncloud.data.vo.UserInfoVO;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Func1;

/**
 * 账号相关API
 */
public class AccountApi extends BaseApi {

    /**
     * Stores the session fields under fixed preference keys and overwrites whatever an earlier
     * login left there. It runs inside the map step of login and register, so the values are saved
     * before the callback fires. PushApi.buildPushParams later reads USER_IDENT back and falls
     * back to 0l if this never ran.
     */
    private void saveLoginInfo(LoginInfoVO loginInfoVO) {
        SharedPreferencesUtils.setParam(CloudApplication.getInstance(),
                "USER_TOKEN", loginInfoVO.token);
        SharedPreferencesUtils.setParam(CloudApplication.getInstance(),
                "USER_IDENT", loginInfoVO.id);
        SharedPreferencesUtils.setParam(CloudApplication.getInstance(),
                "USER_REG_PHONE", loginInfoVO.registerPhone);
        SharedPreferencesUtils.setParam(CloudApplication.getInstance(),
                "USER_PHONE", loginInfoVO.phone);
    }

    /**
     * Phone and password go to the endpoint unchanged. On success the caller receives the
     * transformed LoginInfoVO, which has already been saved.
     */
    public Subscription login(String phone, String password, final SimpleCallback<LoginInfoVO> callback) {
        // The map comes after the scheduler and envelope transformers. It therefore only sees
        // unwrapped payloads and runs on the thread that the scheduler transformer delivers
        // results on.
        return track(ApiClient.getAccountApi().login(phone, password)
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<LoginInfoDTO>stdResponseTransformer())
                .map(new Func1<LoginInfoDTO, LoginInfoVO>() {
                    @Override
                    public LoginInfoVO call(LoginInfoDTO loginInfoDTO) {
                        // If transform or the preference writes throw, RxJava routes the exception
                        // to the subscriber's error path instead of onSuccess, and nothing further
                        // is saved.
                        LoginInfoVO loginInfoVO = loginInfoDTO.transform();
                        saveLoginInfo(loginInfoVO);
                        return loginInfoVO;
                    }
                })
                .subscribe(new ResultSubscriber<LoginInfoVO>(callback) {
                    @Override
                    public void onSuccess(LoginInfoVO loginInfoVO) {
                        callback.onNext(loginInfoVO);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        callback.onError(errorCode, error);
                    }
                }));
    }

    /**
     * Sends only the phone number, in an immutable single-entry map. requestSmsCode hits the same
     * getMessageCode endpoint but adds a flag field.
     */
    public Subscription sendSmsCode(String phone, final SimpleCallback<Void> callback) {
        return track(ApiClient.getAccountApi().getMessageCode(java.util.Collections.<String, Object>singletonMap("phone", phone))
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(callback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        callback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        callback.onError(errorCode, error);
                    }
                }));
    }

    /**
     * Takes no request arguments. The user's name and head URL are cached in preferences before
     * the VO is delivered.
     */
    public Subscription fetchUserInfo(final SimpleCallback<UserInfoVO> callback) {
        return track(ApiClient.getAccountApi().getPersonInfo()
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<UserInfoDTO>stdResponseTransformer())
                .map(new Func1<UserInfoDTO, UserInfoVO>() {
                    @Override
                    public UserInfoVO call(UserInfoDTO userInfoDTO) {
                        UserInfoVO userInfoVO = userInfoDTO.transform();
                        // Both writes replace any earlier values under USER_NAME and HEAD_URL, so
                        // a stale profile is overwritten on every successful fetch.
                        SharedPreferencesUtils.setParam(CloudApplication.getInstance(),
                                "USER_NAME", userInfoVO.name);
                        SharedPreferencesUtils.setParam(CloudApplication.getInstance(),
                                "HEAD_URL", userInfoVO.headUrl);
                        return userInfoVO;
                    }
                })
                .subscribe(new ResultSubscriber<UserInfoVO>(callback) {
                    @Override
                    public void onSuccess(UserInfoVO userInfoVO) {
                        callback.onNext(userInfoVO);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        callback.onError(errorCode, error);
                    }
                }));
    }

    /**
     * 发送语音验证码接口.
     */
    public Subscription requestVoiceCode(Boolean isToken, String phone, String token, final SimpleCallback<Void> callback) {
        // The parameter map depends on the mode. With isToken true it is {token: token}; otherwise
        // it is {token: false, phone: phone}, so the token key then holds a Boolean rather than a
        // String.
        Map<String, Object> params = new HashMap<>();
        // isToken is a boxed Boolean. Passing null throws a NullPointerException when it is
        // unboxed here, before any request is made.
        if(isToken){
            params.put("token", token);
        } else {
            params.put("token", false);
            params.put("phone", phone);
        }

        // Unlike login, nothing is mapped or stored here. The callback only learns whether the
        // server accepted the request.
        return track(ApiClient.getAccountApi().sendVoiceCode(params)
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(callback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        callback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        callback.onError(errorCode, error);
                    }
                }));

    };

    /**
     * 发送短信验证码接口.
     */
    public Subscription requestSmsCode(String phone, int type, final SimpleCallback<Void> simpleCallback) {
        // type is sent unchanged under flag; its range is not checked here.
        Map<String, Object> request = new HashMap<>();
        request.put("flag", type);
        request.put("phone", phone);
        return track(ApiClient.getAccountApi().getMessageCode(request)
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(simpleCallback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        simpleCallback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        simpleCallback.onError(errorCode, error);
                    }
                }));
    }

    /**
     * 验证短信验证码.
     */
    public Subscription verifySmsCode(String phone, String smsCode, final SimpleCallback<Void> simpleCallback) {
        // Checks the code against the phone without storing anything. Success reaches the callback
        // as a null Void.
        Map<String, Object> request = new HashMap<>();
        request.put("code", smsCode);
        request.put("phone", phone);
        return track(ApiClient.getAccountApi().validateAuthCode(request)
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(simpleCallback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        simpleCallback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        simpleCallback.onError(errorCode, error);
                    }
                }));
    }

    /**
     * 注册用户
     */
    public Subscription register(String phone, String smsCode, String pwd, String storeName, final SimpleCallback<Void> simpleCallback) {
        // The arguments become code, phone, name and password; storeName is sent under the key
        // name.
        Map<String, Object> request = new HashMap<>();
        request.put("code", smsCode);
        request.put("phone", phone);
        request.put("name", storeName);
        request.put("password", pwd);
        return track(ApiClient.getAccountApi().register(request)
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<LoginInfoDTO>stdResponseTransformer())
                .map(new Func1<LoginInfoDTO, Void>() {
                    @Override
                    public Void call(LoginInfoDTO loginInfoDTO) {
                        // The register response carries login info, so a successful registration
                        // stores the session exactly as login does. The map then returns null, so
                        // the caller only learns that registration succeeded.
                        saveLoginInfo(loginInfoDTO.transform());
                        return null;
                    }
                })
                .subscribe(new ResultSubscriber<Void>(simpleCallback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        simpleCallback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        simpleCallback.onError(errorCode, error);
                    }
                }));
    }

    /**
     * 忘记密码.
     */
    public Subscription resetPassword(String phone, String smsCode, String pwd, final SimpleCallback<Void> simpleCallback) {
        // Sends the code, the phone and the new password. The stored session is left untouched.
        Map<String, Object> request = new HashMap<>();
        request.put("code", smsCode);
        request.put("phone", phone);
        request.put("password", pwd);
        return track(ApiClient.getAccountApi().resetPassword(request)
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(simpleCallback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        simpleCallback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        simpleCallback.onError(errorCode, error);
                    }
                }));
    }

    /**
     * 更新用户资料
     */
    public Subscription updateProfile(Map<String, Object> request, final SimpleCallback<Void> simpleCallback) {

        // The caller's map is sent as-is, so its keys must already match what updatePersonInfo
        // expects. The values cached by fetchUserInfo are not refreshed here.
        return track(ApiClient.getAccountApi().updatePersonInfo(request)
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(simpleCallback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        simpleCallback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        simpleCallback.onError(errorCode, error);
                    }
                }));
    }

    /**
     * 更改密码
     */
    public Subscription changePassword(String oldpwd, String newpwd, final SimpleCallback<Void> simpleCallback) {
        // The old and new passwords are sent as oldPassword and newPassword. No local check
        // compares the two.
        Map<String, Object> request = new HashMap<>();
        request.put("oldPassword", oldpwd);
        request.put("newPassword", newpwd);
        return track(ApiClient.getAccountApi().resetPasswordByOldPassword(request)
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(simpleCallback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        simpleCallback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        simpleCallback.onError(errorCode, error);
                    }
                }));
    }

    /**
     * 退出登录
     */
    public Subscription logout(String phone, final SimpleCallback<Void> simpleCallback) {
        // Only notifies the server with the phone. The preference values written by saveLoginInfo
        // and fetchUserInfo are not cleared by this method.
        return track(ApiClient.getAccountApi().logout(phone)
                .compose(SchedulerTransformer.ioToMainTransformer())
                .compose(ResponseTransformer.<Void>stdResponseTransformer())
                .subscribe(new ResultSubscriber<Void>(simpleCallback) {
                    @Override
                    public void onSuccess(Void aVoid) {
                        simpleCallback.onNext(aVoid);
                    }

                    @Override
                    public void onFailure(String errorCode, Throwable error) {
                        simpleCallback.onError(errorCode, error);
                    }
                }));
    }
}

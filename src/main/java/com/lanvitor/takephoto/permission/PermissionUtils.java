/*
 * Static helpers for runtime permissions that take an Activity, a framework Fragment or a support
 * Fragment as the target. Callers can check the API level, collect the permissions not yet
 * granted, ask whether a rationale should be shown and resolve the hosting Activity.
 */
package com.lanvitor.takephoto.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * 用于判断是否为android 6.0以上 判断当前设备版本顺便
     */
    public static boolean isOverMallow() {
        // True on API 23 and above, where permissions are granted at run time.
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
    }

    /**
     * 判断权限集合
     * permissions 权限数组
     * return 返回被拒绝的权限集合，如果全部通过了，则返回list.size=0,其他返回拒绝的权限集合listdenid.size >0
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> findDeniedPemissions(Activity context, String... permissions) {

        // Keeps the caller's order; empty when every permission is granted or none is passed. It
        // relies on checkSelfPermission from API 23, so call it only when isOverMallow is true.
        List<String> denidList = new ArrayList<>();
        for (String string : permissions) {
            if (context.checkSelfPermission(string)!= PackageManager.PERMISSION_GRANTED) {
                denidList.add(string);
            }
        }
        return denidList;
    }

    /**
     * 当权限被拒绝时，判断是否需要解释权限用法
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermission(Object target,String permission) {
        // The support Fragment is tested apart from the framework Fragment because the two are
        // unrelated classes; any other target yields false.
        if (target instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) target, permission);
        } else if (target instanceof Fragment) {
            return ((Fragment) target).shouldShowRequestPermissionRationale(permission);
        } else if (target instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) target).shouldShowRequestPermissionRationale(permission);
        } else {
            return false;
        }
    }

    /**
     * 获取activity实例
     */
    public static Activity getActivity(Object target){
        // Null for unsupported targets and for a fragment not attached to an Activity.
        if (target instanceof Activity) {
            return (Activity) target;
        }else if(target instanceof Fragment){
            return ((Fragment)target).getActivity();
        }else if(target instanceof android.support.v4.app.Fragment){
            return ((android.support.v4.app.Fragment)target).getActivity();
        }
        return null;
    }

    public static boolean isEmpty(List<String> list) {
        // Null and empty lists are treated alike, matching an all-granted result.
        return list==null||list.size()==0;
    }
}

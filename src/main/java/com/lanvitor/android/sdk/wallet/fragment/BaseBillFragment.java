package com.lanvitor.android.sdk.wallet.fragment;

import android.support.v4.app.Fragment;

// Abstract fragment
abstract class BaseBillFragment extends Fragment {

}

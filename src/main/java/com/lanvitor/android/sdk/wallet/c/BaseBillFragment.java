package com.lanvitor.android.sdk.wallet.c;

import android.support.v4.app.Fragment;

// Abstract fragment
abstract class BaseBillFragment extends Fragment {

}

// Stand-in for the React Native host of the wallet's other bundle (`<scheme>://open/reactnative?module=&props=`,
// PayUtils.buildRnUrl): that bundle and its engine can't be had or run here. It only shows the module and the
// props' route it was opened with.
package com.lanvitor.android.reactnative;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

public class ReactNativeHostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String route;
        try {
            route = new JSONObject(String.valueOf(getIntent().getStringExtra("props"))).optString("route");
        } catch (Exception e) {
            route = "";
        }
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("module") + "\n" + route);
        setContentView(text);
    }
}

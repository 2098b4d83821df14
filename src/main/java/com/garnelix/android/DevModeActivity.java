/*
 * Lets a developer view the build version and change the transcode and web-services server
 * addresses kept in Settings. Pressing save writes a non-empty field under its key or removes the
 * key when the field is empty, then closes the screen. LoginView opens this screen only in debug
 * builds.
 */
package com.garnelix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnelix.alert.core.model.ServerConfig;
import com.garnelix.alert.core.model.Settings;
import com.garnelix.alert.core.services.BuildInfo;

public class DevModeActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_save_btn:
                EditText tServer = (EditText)findViewById(R.id.tcodeserver);
                // An empty field removes the key, which drops the override rather than storing an
                // empty address.
                if (tServer.getText().length() <= 0) {
                    Settings.getInstance();
                    Settings.remove("transcode.server");
                }
                else {
                    String newServerConfig = tServer.getText().toString();
                    Settings.getInstance();
                    Settings.put("transcode.server", newServerConfig);
                }
                tServer = (EditText)findViewById(R.id.webservicesserver);
                if (tServer.getText().length() <= 0) {
                    Settings.getInstance();
                    Settings.remove("webservices.server");
                }
                else {
                    String newServerConfig = tServer.getText().toString();
                    Settings.getInstance();
                    Settings.put("webservices.server", newServerConfig);
                }
                // Both fields are saved before the screen closes; there is no cancel path through
                // this handler.
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devmode);
        TextView tv = (TextView)findViewById(R.id.buildversion);
        BuildInfo.getInstance();
        tv.setText(BuildInfo.getVersion());
        Button btn = (Button)findViewById(R.id.dev_save_btn);
        btn.setOnClickListener(this);
        EditText tServer = (EditText)findViewById(R.id.tcodeserver);
        Settings.getInstance();
        String serverConfig = Settings.get("transcode.server", "");
        tServer.setText(serverConfig);
        tServer = (EditText)findViewById(R.id.webservicesserver);
        Settings.getInstance();
        serverConfig = Settings.get("webservices.server");
        // With no stored override, the field is filled with ServerConfig's base URL. Pressing save
        // without editing therefore stores that base URL as an explicit webservices.server
        // override.
        if (serverConfig == null || serverConfig.length() == 0) {
            String baseUrl = ServerConfig.getInstance().getBaseUrl("");
            tServer.setText(baseUrl);
        }
        else {
            tServer.setText(serverConfig);
        }
    }
}

/*
 * Stand-in for the data-import SDK's import screen (the SDK and its import server can't be had):
 * it takes the task from the "param" extra and finishes with a "result" JSON for a new task id.
 * With quit_login_done it reports the login step, else the whole import, as done.
 */
package com.ralvetec.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvetec.client.model.MxParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MxParam param = getIntent().getParcelableExtra("param");
        HashMap<String, String> extend = param.getExtendParams();
        boolean quitOnLogin = extend != null && "YES".equals(extend.get("quit_login_done"));
        try {
            JSONObject result = new JSONObject()
                    .put("code", 1)
                    .put("taskType", param.getFunction())
                    .put("taskId", UUID.randomUUID().toString())
                    .put("message", quitOnLogin ? "login done" : "import done");
            setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}

package com.telnonix.mobile.android.util.formbuilder;

import android.content.Context;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.io.IOException;

/** SKELETON: filled by its issue. */
public class FormBuilder {

    public FormBuilder(Context context, LinearLayout layout) {
    }

    public void generateForm(String json) throws IOException {
    }

    public JSONObject retrieveAsJson() {
        return null;
    }
}

/*
 * Builds survey inputs from JSON and collects the answers. generateForm appends a label and an
 * input for each view to the given layout, and records the view and its input at the same index in
 * two lists. retrieveAsJson walks those lists in step, reading each input through answerOf. Before
 * any generateForm call it returns empty answers, and each further generateForm call appends more
 * questions.
 */
package com.telnonix.mobile.android.util.formbuilder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnonix.mobile.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders a survey's questions into a layout and reads the answers back. Each view is
 * {"id", "label", "type": "text" | "choice" | "yesno", "required", "options" (choice only)}.
 */
public class FormBuilder {

    private Context context;
    private LinearLayout layout;
    /**
     * views and inputs always grow together, so index i of one matches index i of the other.
     */
    private List<JSONObject> views = new ArrayList<JSONObject>();
    private List<View> inputs = new ArrayList<View>();

    public FormBuilder(Context context, LinearLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    /**
     * Adds a label and an input per view of {"views": [...]}: a text field, or one radio button per
     * option (Yes and No for "yesno"). Bad JSON throws, leaving the views added so far.
     */
    public void generateForm(String json) throws IOException {
        try {
            JSONArray array = new JSONObject(json).getJSONArray("views");
            for (int i = 0; i < array.length(); i++) {
                JSONObject view = array.getJSONObject(i);
                TextView label = new TextView(context);
                // A missing "required" field counts as false, so the label gets no marker.
                label.setText(view.getString("label") + (view.optBoolean("required") ? " *" : ""));
                layout.addView(label);
                View input;
                if ("text".equals(view.getString("type"))) {
                    input = new EditText(context);
                } else {
                    RadioGroup group = new RadioGroup(context);
                    JSONArray options = "yesno".equals(view.getString("type"))
                            ? new JSONArray().put(context.getString(R.string.label_yes)).put(context.getString(R.string.label_no))
                            : view.getJSONArray("options");
                    for (int o = 0; o < options.length(); o++) {
                        RadioButton button = new RadioButton(context);
                        button.setText(options.getString(o));
                        group.addView(button);
                    }
                    input = group;
                }
                layout.addView(input);
                // Both lists are appended only after the input is on the layout, so a JSON error
                // midway leaves them in step, although the failing view's label stays on the
                // layout.
                views.add(view);
                inputs.add(input);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * {"answers": {id: text or chosen option}}, or null while a required view is empty. Changes
     * nothing on the form.
     */
    public JSONObject retrieveAsJson() throws JSONException {
        JSONObject answers = new JSONObject();
        for (int i = 0; i < views.size(); i++) {
            String answer = answerOf(inputs.get(i));
            // Returns at the first empty required answer, without saying which question it was.
            if (answer.isEmpty() && views.get(i).optBoolean("required")) {
                return null;
            }
            answers.put(views.get(i).getString("id"), answer);
        }
        return new JSONObject().put("answers", answers);
    }

    private static String answerOf(View input) {
        if (input instanceof EditText) {
            // Typed text is trimmed, so an answer of spaces alone counts as empty.
            return ((EditText) input).getText().toString().trim();
        }
        RadioGroup group = (RadioGroup) input;
        // With nothing checked, the checked id is -1, findViewById finds no view, and the answer
        // becomes "".
        RadioButton checked = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
        return checked == null ? "" : checked.getText().toString();
    }
}

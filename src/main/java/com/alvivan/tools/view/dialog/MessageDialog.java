package com.alvivan.tools.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog with a title, an optional message and a row of buttons. Pressing one closes it and
 * tells the callback its index: button is 0 and otherButton 1, or entry i of buttons is i.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    public enum DialogStyle {
        Alert
    }

    private final DialogCallback callback;

    public MessageDialog(String title, String message, String button, String otherButton,
            String[] buttons, Context context, DialogStyle style, DialogCallback callback) {
        super(context);
        this.callback = callback;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The theme's dialogs have no title area, so the title is shown in the layout.
        for (String text : new String[] {title, message}) {
            if (text != null) {
                TextView textView = new TextView(context);
                textView.setText(text);
                layout.addView(textView);
            }
        }
        List<String> labels = new ArrayList<String>();
        if (buttons != null) {
            labels.addAll(Arrays.asList(buttons));
        } else {
            labels.add(button);
            if (otherButton != null) {
                labels.add(otherButton);
            }
        }
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < labels.size(); i++) {
            Button labelButton = new Button(context);
            labelButton.setText(labels.get(i));
            labelButton.setTag(i);
            labelButton.setOnClickListener(this);
            row.addView(labelButton, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(row);
        setContentView(layout);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (callback != null) {
            callback.onDialogResult(this, (Integer) view.getTag());
        }
    }
}

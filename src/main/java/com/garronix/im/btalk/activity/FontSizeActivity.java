package com.garronix.im.btalk.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garronix.im.base.common.CurrentPreference;

/**
 * Chat font size setting: small (1), standard (2) or large (3). The choice is stored in the
 * user's profile at once; chat rows read it when they are bound.
 */
public class FontSizeActivity extends IMBaseActivity {
    private static final String[] LABELS = {"小号字体", "标准字体", "大号字体"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("字体大小");
        root.addView(title);
        RadioGroup group = new RadioGroup(this);
        int current = CurrentPreference.getInstance().getFontSizeMode();
        for (int i = 0; i < LABELS.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i + 1);
            button.setText(LABELS[i]);
            group.addView(button);
        }
        group.check(current >= 1 && current <= 3 ? current : 2);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                CurrentPreference.getInstance().setFontSizeMode(checkedId);
                CurrentPreference.getInstance().saveProfile();
            }
        });
        root.addView(group, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}

// Stand-in for the rn30 fork's ReactEditText: the EditText of a JavaScript TextInput.
package com.facebook.rn30.react.views.textinput;

import android.content.Context;
import android.widget.EditText;

public class ReactEditText extends EditText {
    public ReactEditText(Context context) {
        super(context);
    }
}

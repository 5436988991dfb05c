// Stand-in for React Native's ReactTextInputManager (maker's fork: getReactEditText and
// getReactTextInputTextWatcher as hooks): makes a TextInput's edit text, limits its length, and sends
// each text change to JavaScript as a "topChange" event of the view.
package com.facebook.react.views.textinput;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.LayoutShadowNode;

public class ReactTextInputManager extends BaseViewManager<ReactEditText, LayoutShadowNode> {

    @Override
    public String getName() {
        return "AndroidTextInput";
    }

    @Override
    protected ReactEditText createViewInstance(ThemedReactContext context) {
        ReactEditText editText = getReactEditText(context);
        editText.addTextChangedListener(getReactTextInputTextWatcher(context, editText));
        return editText;
    }

    protected ReactEditText getReactEditText(ThemedReactContext context) {
        return new ReactEditText(context);
    }

    protected TextWatcher getReactTextInputTextWatcher(ReactContext reactContext, ReactEditText editText) {
        return new ReactTextInputTextWatcher(reactContext, editText);
    }

    @ReactProp(name = "maxLength")
    public void setMaxLength(ReactEditText view, Integer maxLength) {
        if (maxLength == null) {
            view.setFilters(new InputFilter[0]);
        } else {
            view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    public static class ReactTextInputTextWatcher implements TextWatcher {
        private final ReactContext mReactContext;
        private final ReactEditText mEditText;
        private String mPreviousText;
        private int mEventCount;

        public ReactTextInputTextWatcher(ReactContext reactContext, ReactEditText editText) {
            mReactContext = reactContext;
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mPreviousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count == 0 && before == 0) {
                return;
            }
            if (s.toString().equals(mPreviousText)) {
                return;
            }
            WritableMap event = Arguments.createMap();
            event.putString("text", s.toString());
            event.putInt("eventCount", ++mEventCount);
            event.putInt("target", mEditText.getId());
            mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(mEditText.getId(), "topChange", event);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}

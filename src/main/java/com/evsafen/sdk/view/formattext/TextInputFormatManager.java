package com.evsafen.sdk.view.formattext;

import android.text.Editable;
import android.text.TextWatcher;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.JavascriptException;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextInputManager;
import com.evsafen.sdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Description: 可格式化TextInput
 */
public class TextInputFormatManager extends ReactTextInputManager {

  private String TAG = "TextInputFormatManager";

  /**
   * A null or empty separator is ignored, so the earlier value stays in place; the default is a
   * single space.
   */
  @ReactProp(name = "separator")
  public void setSeparator(ReactEditText view, String separator) {
    ReactEditTextFormat reactEditTextFormat = (ReactEditTextFormat) view;
    if (null != separator && separator.length() > 0) {
      Log.d(TAG, "setSeparator = " + separator);
      reactEditTextFormat.setSeparator(separator);
    }
  }

  /**
   * A null or empty array keeps the earlier list. If no list was ever set,
   * onAfterUpdateTransaction throws.
   */
  @ReactProp(name = "formatNumber")
  public void setFormatNumber(ReactEditText view, ReadableArray formatNumber) {
    ReactEditTextFormat reactEditTextFormat = (ReactEditTextFormat) view;
    if (null != formatNumber && formatNumber.size() > 0) {
      Log.d(TAG, "ReadableArray -----------------> " + formatNumber.toString());

      List dest = getList(formatNumber);

      reactEditTextFormat.setFormatNumberList(dest);
      Log.d(TAG, "setFormatNumberList = " + dest.toString());
    }
  }


  /**
   * Keeps a copy of the limit on the view so the watcher can clamp the caret. A null limit is
   * stored as -1, meaning no clamp.
   */
  @Override
  public void setMaxLength(ReactEditText view, @Nullable Integer maxLength) {
    super.setMaxLength(view, maxLength);
    ReactEditTextFormat reactEditTextFormat = (ReactEditTextFormat) view;
    if (null == maxLength) {
      reactEditTextFormat.setMaxLength(-1);
    } else {
      reactEditTextFormat.setMaxLength(maxLength);
    }
  }

  /**
   * Runs after each batch of prop updates and pushes the separator, group sizes and max length
   * into the watcher. It throws to JS when formatNumber was never given, because doFormat indexes
   * that list.
   */
  @Override
  protected void onAfterUpdateTransaction(ReactEditText view) {
    super.onAfterUpdateTransaction(view);
    ReactEditTextFormat reactEditTextFormat = (ReactEditTextFormat) view;
    Log.d(TAG, "onAfterUpdateTransaction = ");
    if (reactEditTextFormat.getFormatNumberList() == null) {
      throw new JavascriptException(("请配置formatNumber属性"));
    }
    if (reactEditTextFormat.getTextWatcher() != null) {
      ((ReactTextInputTextWatcher) reactEditTextFormat.getTextWatcher()).setSplitSign(reactEditTextFormat.getSeparator());
      ((ReactTextInputTextWatcher) reactEditTextFormat.getTextWatcher()).setSplitList(reactEditTextFormat.getFormatNumberList());
      ((ReactTextInputTextWatcher) reactEditTextFormat.getTextWatcher()).setMaxLength(reactEditTextFormat.getMaxLength());
    }
  }

  /**
   * Returns an empty list for null or empty input.
   */
  private List getList(ReadableArray readableArray) {
    List dest = new ArrayList<>();
    if (null != readableArray && readableArray.size() > 0) {
      for (int i = 0; i < readableArray.size(); i++) {
        int item = readableArray.getInt(i);
        dest.add(item);
      }
    }
    return dest;
  }


  @Override
  protected ReactEditText getReactEditText(ThemedReactContext context) {
    return new ReactEditTextFormat(context);
  }


  /**
   * The watcher is stored on the view so onAfterUpdateTransaction can reach it. The cast there
   * relies on it being this watcher class.
   */
  @Override
  protected TextWatcher getReactTextInputTextWatcher(ReactContext reactContext, ReactEditText editText) {
    ReactTextInputTextWatcher watcher = new ReactTextInputTextWatcher(reactContext, editText);

    ReactEditTextFormat reactEditTextFormat = (ReactEditTextFormat) editText;
    reactEditTextFormat.setTextWatcher(watcher);
    return watcher;
  }

  @Override
  public String getName() {
    return "TextInputFormat";
  }

  /**
   * Regroups the digits after every edit and puts the caret back after the same number of digits.
   */
  private class ReactTextInputTextWatcher extends ReactTextInputManager.ReactTextInputTextWatcher {

    private int start = 0;
    private int after = 0;
    private List<Integer>  splitList;
    private String splitSign = " ";
    private ReactEditText editText;
    private int maxLength = -1;

    public ReactTextInputTextWatcher(ReactContext reactContext, ReactEditText editText) {
      super(reactContext, editText);
      this.editText = editText;
      ReactEditTextFormat reactEditTextFormat = (ReactEditTextFormat) editText;
    }

    public void setMaxLength(int maxLength) {
      this.maxLength = maxLength;
    }

    public void setSplitList(List<Integer> list){
      this.splitList = list;
    }

    public void setSplitSign(String splitSign) {
      this.splitSign = splitSign;
    }

    /**
     * Remembers where the edit starts and how many characters it inserts; afterTextChanged uses
     * these to place the caret.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      super.beforeTextChanged(s, start, count, after);
      this.start = start;
      this.after = after;
    }

    @Override
    public void afterTextChanged(Editable s) {
      super.afterTextChanged(s);
      Log.d(TAG, "afterTextChanged = ");
      StringBuilder inputText = new StringBuilder(s.toString());

      String text1 = inputText.substring(0, start);
      String text2 = inputText.substring(start, start + after);
      int beforeInputNum = getNumCount(text1);
      int appendNum = getNumCount(text2);
      String text = inputText.toString();
      StringBuilder retext = doFormat(text);
      String newText = retext.toString();
      // setText runs this watcher again. On that pass the text is already formatted, so no further
      // setText happens and the recursion stops.
      if (!text.equals(newText)) {
        editText.setText(newText);//设置新的文本
      }
      // Digits before the edit plus digits inserted by it give the number of digits that should
      // sit before the caret.
      int total = beforeInputNum + appendNum;
      int cursor = 0, numberCount = 0;
      // Moves past characters until total digits are passed. Example: "123 4567" with total 4
      // gives a cursor of 5, just after the 4.
      for (int j = 0; j < retext.length() && numberCount < total; j++) {
        if (retext.charAt(j) >= '0' && retext.charAt(j) <= '9') {
          numberCount++;
        }
        cursor++;
      }


      // A negative maxLength means no clamp. Otherwise the caret is capped at maxLength.
      if(maxLength < 0) {
        editText.setSelection(cursor);
      }else {
        editText.setSelection(cursor <= maxLength ? cursor : maxLength);
      }
    }

    /**
     * 处理字符串
     */
    private StringBuilder doFormat(String str) {
      // Keeps only the ASCII digits and puts splitSign before each new group. Group sizes follow
      // splitList, and the last size repeats. Example: [3,4] turns "12345678" into "123 4567 8".
      int cursor = 0, numberCount = 0;
      StringBuilder strb = new StringBuilder("");
      for (int i = 0; i < str.length(); i++) {
        if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
          if ((numberCount == splitList.get(cursor))) {
            strb.append(splitSign).append(str.charAt(i));
            if (cursor < splitList.size() - 1) {
              cursor++;
            }
            numberCount = 0;
          } else {
            strb.append(str.charAt(i));
          }
          numberCount++;
        }
      }
      return strb;
    }

    private int getNumCount(String s) {
      int count = 0;
      for (int i = 0; i < s.length(); i++) {
        if (s.charAt(i) >= '0' && s.charAt(i) <= '9') {
          count++;
        }
      }
      return count;
    }
  }
}

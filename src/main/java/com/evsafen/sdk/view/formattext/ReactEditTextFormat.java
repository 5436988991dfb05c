package com.evsafen.sdk.view.formattext;

import android.content.Context;
import android.text.TextWatcher;

import com.facebook.react.views.textinput.ReactEditText;

import java.util.List;

/**
 * Edit text that holds the formatting settings and the watcher created for it, so the view manager
 * can hand them to the watcher after each batch of prop updates.
 */
public class ReactEditTextFormat extends ReactEditText {

  private String mSeparator = " ";

  private List<Integer> mFormatNumberList;

  private TextWatcher mTextWatcher;

  /**
   * -1 means no length limit is set.
   */
  private int mMaxLength = -1;

  public ReactEditTextFormat(Context context) {
    super(context);
  }

  @Override
  public String toString() {
    return "ReactEditTextFormat{" +
        "mSeparator='" + mSeparator + '\'' +
        ", mFormatNumberList=" + mFormatNumberList +
        '}';
  }

  public int getMaxLength() {
    return mMaxLength;
  }

  public void setMaxLength(int mMaxLength) {
    this.mMaxLength = mMaxLength;
  }

  public TextWatcher getTextWatcher() {
    return mTextWatcher;
  }

  public void setTextWatcher(TextWatcher mTextWatcher) {
    this.mTextWatcher = mTextWatcher;
  }

  public String getSeparator() {
    return mSeparator;
  }

  public void setSeparator(String mSeparator) {
    this.mSeparator = mSeparator;
  }

  public List<Integer> getFormatNumberList() {
    return mFormatNumberList;
  }

  public void setFormatNumberList(List<Integer> mFormatNumberList) {
    this.mFormatNumberList = mFormatNumberList;
  }
}

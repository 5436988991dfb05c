/*
 * Shows one image full screen so the user can tick or untick it, and returns that choice to the
 * caller. Intent extras supply the image, whether it is already selected, the selection limit, the
 * current selected count and the bar colour. Taps on the check mark adjust a local count against
 * the limit. Leaving by back, the back arrow or the commit button hands isSelected and the image
 * back with result code 101.
 */
package com.garronix.sharp.android.multiimage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garronix.sharp.android.R;
import com.garronix.sharp.android.multiimage.bean.Image;
import com.bumptech.glide.Glide;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;
import java.util.List;

import rx.Subscription;

/**
 * 图片预览界面
 */

public class ViewImageActivity extends BaseActivity {

  private Image image;
  private boolean isSelected = false;
  private int maxCount = 9;
  private int currentSize = 0;

  @BindView(R.id.ivContent)
  ImageView ivContent;
  @BindView(R.id.commit)
  TextView tvCommit;
  @BindView(R.id.checkmark_big)
  ImageView ivCheckMark;
  @BindView(R.id.llTop)
  View llTop;
  @BindView(R.id.llBottom)
  View llBottom;

  @Override
  public List<Subscription> getSubscriptions() {
    return null;
  }

  @Override
  public int setContentView() {
    return R.layout.act_view_image;
  }

  @Override
  public void initUIAndData(Bundle savedInstanceState) {

    isSelected = getIntent().getBooleanExtra("isSelected", false);
    image = getIntent().getParcelableExtra("image");
    maxCount = getIntent().getIntExtra("maxCount", 9);
    currentSize = getIntent().getIntExtra("currentSize", 0);

    ivCheckMark.setImageResource(isSelected ? R.drawable.mis_btn_selected : R.drawable.mis_btn_unselected);
    tvCommit.setText(String.format(getString(R.string.choose_finish_count), currentSize, maxCount));
    // select_color must be a string that Color.parseColor accepts, such as #RRGGBB, because both
    // bars are painted with it.
    String color_str = getIntent().getStringExtra("select_color");
    llBottom.setBackgroundColor(Color.parseColor(color_str));
    llTop.setBackgroundColor(Color.parseColor(color_str));

    File imgFile = new File(image.path);
    // When the file is missing, the error drawable is shown directly and Glide is not asked to
    // load it.
    if (imgFile.exists()) {
      Glide.with(mContext)
              .load(imgFile)
              .placeholder(R.drawable.mis_default_error)
              .into(ivContent);
    } else {
      ivContent.setImageResource(R.drawable.mis_default_error);
    }
  }

  @OnClick({R.id.ivBack, R.id.ivContent, R.id.commit, R.id.checkmark_big})
  void click(View v) {
    switch (v.getId()) {
      case R.id.ivBack:
        setResult();
        finish();
        break;
      case R.id.ivContent:
        // Tapping the image toggles both bars; isShown also reflects ancestor visibility, so each
        // bar flips from its actual on-screen state.
        llBottom.setVisibility(llBottom.isShown() ? View.GONE : View.VISIBLE);
        llTop.setVisibility(llTop.isShown() ? View.GONE : View.VISIBLE);
        break;
      case R.id.checkmark_big:
        if (isSelected) {
          currentSize--;
        } else {
          // Only selecting is limited. With maxCount 9 and currentSize 9, an unselected image
          // shows the limit toast and nothing changes. Deselecting always goes ahead, so 9 becomes
          // 8.
          if (currentSize >= maxCount) {
            ShadowToast.show(Toast.makeText(mContext, R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT));
            return;
          }
          currentSize++;
        }
        tvCommit.setText(String.format(getString(R.string.choose_finish_count), currentSize, maxCount));
        // The icon is chosen from the old isSelected value, so it must be set before the flag
        // flips on the next line.
        ivCheckMark.setImageResource(isSelected ? R.drawable.mis_btn_unselected : R.drawable.mis_btn_selected);
        isSelected = !isSelected;
        break;
      case R.id.commit:
        setResult();
        finish();
        break;
    }
  }

  @Override
  public void onBackPressed() {
    setResult();
    super.onBackPressed();
  }

  /**
   * currentSize is not returned; the caller learns only the final isSelected for this image.
   */
  private void setResult() {
    Intent data = new Intent();
    data.putExtra("isSelected", isSelected);
    data.putExtra("image", image);
    setResult(101, data);
  }

}

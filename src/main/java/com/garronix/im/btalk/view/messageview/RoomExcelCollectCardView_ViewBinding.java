/*
 * Connects RoomExcelCollectCardView's five bound fields to views in its inflated layout, and
 * clears them again.
 */
package com.garronix.im.btalk.view.messageview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garronix.im.btalk.R;

public class RoomExcelCollectCardView_ViewBinding implements Unbinder {
  private RoomExcelCollectCardView target;

  public RoomExcelCollectCardView_ViewBinding(RoomExcelCollectCardView target) {
    this(target, target);
  }

  /**
   * Each lookup searches source, which is the card itself for the one-argument constructor. It
   * throws if the id is missing or the view has another type, and the quoted field name goes into
   * that error message.
   */
  public RoomExcelCollectCardView_ViewBinding(RoomExcelCollectCardView target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.questionnaire_card_root, "field 'root'", ViewGroup.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_questionnaire_title, "field 'tvTitle'", TextView.class);
    target.tvMembers = Utils.findRequiredViewAsType(source, R.id.questionnaire_card_members, "field 'tvMembers'", TextView.class);
    target.btnDetail = Utils.findRequiredViewAsType(source, R.id.questionnaire_detail_btn, "field 'btnDetail'", Button.class);
  }

  /**
   * Nulls every bound field and the target, so a second call throws instead of passing silently.
   */
  @Override
  public void unbind() {
    RoomExcelCollectCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.tvTips = null;
    target.tvTitle = null;
    target.tvMembers = null;
    target.btnDetail = null;
  }
}

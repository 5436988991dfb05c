/*
 * Feeds a list of MenuPopupBean items into a RecyclerView, inflating one icon-and-label cell per
 * item and forwarding taps on a cell to a single OnClickListener with that item's id and consumer.
 * The adapter owns the list and replaces it wholesale through refresh, which redraws every cell.
 * The listener must be set before cells are bound, because binding attaches a click handler only
 * when one is present.
 */
package com.garronix.im.btalk.view.menupopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtalkIconFontView;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MenuAdatpor extends RecyclerView.Adapter<MenuAdatpor.ViewHolder> {

    private List<MenuPopupBean> mMenuPopupBeans;
    /**
     * Held weakly and used only as the inflater's context when cells are created.
     */
    private WeakReference<Context> mContextWeakReference;
    private OnClickListener mOnClickListener;

    public MenuAdatpor(WeakReference<Context> context) {
        this.mContextWeakReference = context;
        this.mMenuPopupBeans = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContextWeakReference.get()).inflate(R.layout.atom_item_popup_msg, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MenuPopupBean menuPopupBean = mMenuPopupBeans.get(position);
        BtalkIconFontView iconFontView = holder.mMenuIconFontView;
        TextView textView = holder.mTextView;
        LinearLayout linearLayout = holder.mLinearLayout;

        iconFontView.setText(menuPopupBean.getIconText());
        textView.setText(menuPopupBean.getText());
        // A cell bound while no listener is set gets no click handler, and it stays that way until
        // it is bound again after setOnClickListener.
        if (mOnClickListener != null)
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the bean captured at bind time and passes its id and consumer
                    // unchanged; the adapter itself never runs the consumer.
                    mOnClickListener.onclick(menuPopupBean.getId(), menuPopupBean.getConsumer());
                }
            });
    }

    @Override
    public int getItemCount() {
        return mMenuPopupBeans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        BtalkIconFontView mMenuIconFontView;
        TextView mTextView;
        LinearLayout mLinearLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mMenuIconFontView = itemView.findViewById(R.id.atom_item_icon);
            mTextView = itemView.findViewById(R.id.atom_item_text);
            mLinearLayout = itemView.findViewById(R.id.atom_item_ll);
        }

    }

    public void refresh(List<MenuPopupBean> list) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list are not picked up, and an empty list clears the menu; notifyDataSetChanged then
        // rebinds every visible cell.
        mMenuPopupBeans.clear();
        mMenuPopupBeans.addAll(list);
        notifyDataSetChanged();
    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * Returns the live internal list rather than a copy, so changes made through it appear only
     * after the adapter is next notified.
     */
    public List<MenuPopupBean> getMenuPopupBeans() {
        return mMenuPopupBeans;
    }

    /**
     * MenuPopupWindow implements this to run the consumer against the message the popup was opened
     * for.
     */
    interface OnClickListener {

        void onclick(int id, Consumer<IMMessage> mConsumer);
    }


}

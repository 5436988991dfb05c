package com.obdetro.react.modules.alert;

/**
 * Told which button of an AlertView was tapped: its row (the cancel button comes last) and the
 * button itself.
 */
public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}

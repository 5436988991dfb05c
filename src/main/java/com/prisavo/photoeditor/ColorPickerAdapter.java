/*
 * A RecyclerView adapter that shows a list of colors as round swatches sized to fit a given count
 * across the screen, and reports the tapped color to a listener. The constructor derives swatch
 * width and left margin once from the display width; each bind applies those sizes and builds a
 * layered oval background, giving the selected position a wider white ring. A tap stores the
 * position as selected, rebinds every item, then passes that color to the listener if one is set.
 */
package com.prisavo.photoeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ui.photoeditor.R;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    private List<Integer> colorPickerColors;
    private Context context;
    private LayoutInflater inflater;
    private OnColorPickerClickListener onColorPickerClickListener;
    /**
     * Starts at 0, so the first color shows as selected before any tap.
     */
    private int currentSelectedIndex = 0;

    private int factorLeftWidth;
    private int factorLeftMarin;
    /**
     * Number of swatches meant to fit across the screen; it is a divisor in caculateLeftMargin, so
     * zero cannot be used.
     */
    private int factorCount = 0;

    public ColorPickerAdapter(Context context, List<Integer> colorPickerColors, int colorCount) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.colorPickerColors = colorPickerColors;
        this.factorCount = colorCount;
        // Must run here, before any bind, because buildColorPickerView reads the width and margin
        // it sets.
        caculateLeftMargin();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.color_picker_item_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        buildColorPickerView(holder.colorPickerView, colorPickerColors.get(position), currentSelectedIndex == position);
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View colorPickerView;

        public ViewHolder(View itemView) {
            super(itemView);
            colorPickerView = itemView.findViewById(R.id.color_picker_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentSelectedIndex = getAdapterPosition();
                    // Rebinding all items lets the previously selected swatch drop back to the
                    // thin ring.
                    notifyDataSetChanged();
                    if (onColorPickerClickListener != null) {
                        onColorPickerClickListener.onColorPickerClickListener(
                                colorPickerColors.get(currentSelectedIndex));
                    }
                }
            });
        }
    }

    private void buildColorPickerView(final View colorPickerView, int color,
                                      boolean isSelected) {
        // The cast requires the swatch view's parent in the item layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) colorPickerView.getLayoutParams();
        layoutParams.width = factorLeftWidth;
        layoutParams.height = factorLeftWidth;
        layoutParams.leftMargin = factorLeftMarin;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Doubles the white border's size and padding for the selected swatch.
        int factor = isSelected ? 2 : 1;
        colorPickerView.setVisibility(View.VISIBLE);

        ShapeDrawable drawBg = new ShapeDrawable(new OvalShape());
        drawBg.setIntrinsicHeight(20);
        drawBg.setIntrinsicWidth(20);
        drawBg.setBounds(new Rect(0, 0, 20, 20));
        drawBg.getPaint().setColor(color);

        ShapeDrawable borderImageDrawable =
                new ShapeDrawable(new OvalShape());
        borderImageDrawable.setIntrinsicHeight(5 * factor);
        borderImageDrawable.setIntrinsicWidth(5 * factor);
        borderImageDrawable.setBounds(new Rect(0, 0, (5 * factor), (5 * factor)));
        borderImageDrawable.getPaint().setColor(Color.WHITE);
        // LayerDrawable insets the later color layer by this padding, so the white oval shows as a
        // ring 5 or 10 pixels wide.
        borderImageDrawable.setPadding(5 * factor, 5 * factor, 5 * factor, 5 * factor);
        Drawable[] drawables = new Drawable[]{borderImageDrawable, drawBg};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        colorPickerView.setBackgroundDrawable(layerDrawable);
    }

    public void setOnColorPickerClickListener(
            OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    public void caculateLeftMargin() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int deviceWidth = wm.getDefaultDisplay().getWidth();
        int deviceHeight = wm.getDefaultDisplay().getHeight();

        // Example: width 1080 and count 6 give 1080 / 12 = 90 pixels per swatch.
        factorLeftWidth = deviceWidth / (factorCount * 2);
        // Continuing the example, (1080 - 90 * 6) / 6 / 2 = 45 pixels of left margin per swatch.
        factorLeftMarin = (deviceWidth - (factorLeftWidth * factorCount)) / factorCount / 2;
    }
}

/*
 * Shows a bottom action sheet of image actions and sends each tap to a matching handler. The
 * caller passes an ordered array of ClickFun values. getImageSimpleButtons asks each value's
 * handler in the static map for a button tagged with its array index. When a button is tapped,
 * that tag is used to look up the same array again and call the handler's exce. showImageDialog
 * passes a chat message and an image path pair, while showEditDialog passes only an arbitrary
 * object. The last array entry becomes the cancel button, so callers put cancel last.
 */
package com.garronix.im.btalk.view.imageActionSheetView;

import android.content.Context;
import android.util.Pair;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.imageActionSheetView.processImpl.BarcodeImageProcess;
import com.garronix.im.btalk.view.imageActionSheetView.processImpl.CancelImageProcess;
import com.garronix.im.btalk.view.imageActionSheetView.processImpl.EditImageProcess;
import com.garronix.im.btalk.view.imageActionSheetView.processImpl.ForwardAndSaveImageProcess;
import com.garronix.im.btalk.view.imageActionSheetView.processImpl.ForwardImageProcess;
import com.garronix.im.btalk.view.imageActionSheetView.processImpl.ForwardLocalImageProcess;
import com.garronix.im.btalk.view.imageActionSheetView.processImpl.JumpIMImageProcess;
import com.garronix.im.btalk.view.imageActionSheetView.processImpl.SaveImageProcess;
import com.obdetro.react.modules.alert.AlertView;
import com.obdetro.react.modules.alert.OnItemClickListener;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageFunClickManager{

    /**
     * Eager singleton; the private constructor keeps it the only instance, and it holds no
     * per-dialog state.
     */
    private static final ImageFunClickManager ourInstance = new ImageFunClickManager();
    /**
     * Maps each action to one shared handler instance. With capacity 10 the table has 16 slots and
     * a resize threshold of 12, so the eight entries never trigger a resize.
     */
    private static Map<ImageFunClickManager.ClickFun, ImageFunProcess> sFunProcessMap = new HashMap<>(10);

    static {
        // Each handler is created once at class load and reused by every dialog; the shown handler
        // classes keep no instance fields.
        BarcodeImageProcess barcodeImageProcess = new BarcodeImageProcess();
        EditImageProcess editImageProcess = new EditImageProcess();
        ForwardImageProcess forwardImageProcess = new ForwardImageProcess();
        JumpIMImageProcess jumpIMImageProcess = new JumpIMImageProcess();
        SaveImageProcess saveImageProcess = new SaveImageProcess();
        CancelImageProcess cancelImageProcess = new CancelImageProcess();
        ForwardAndSaveImageProcess forwardAndSaveImageProcess = new ForwardAndSaveImageProcess();
        ForwardLocalImageProcess forwardLocalImageProcess = new ForwardLocalImageProcess();

        // Every ClickFun constant needs an entry here, otherwise getImageSimpleButtons gets null
        // for it and throws NullPointerException when asking for its button.
        sFunProcessMap.put(ClickFun.forward, forwardImageProcess);
        sFunProcessMap.put(ClickFun.savePicture, saveImageProcess);
        sFunProcessMap.put(ClickFun.edit, editImageProcess);
        sFunProcessMap.put(ClickFun.jumpIM, jumpIMImageProcess);
        sFunProcessMap.put(ClickFun.barcode, barcodeImageProcess);
        sFunProcessMap.put(ClickFun.cancel, cancelImageProcess);
        sFunProcessMap.put(ClickFun.forwardAndSave, forwardAndSaveImageProcess);
        sFunProcessMap.put(ClickFun.forwardLocal, forwardLocalImageProcess);
    }

    public static ImageFunClickManager getInstance() {
        return ourInstance;
    }

    private ImageFunClickManager() {

    }

    public void showImageDialog(final Context context, final ImageFunClickManager.ClickFun[] clickFuns, final IMMessage message, final Pair<String, String> imageInfo) {
        // The usage event is logged before the null check, so it is recorded even when no sheet
        // appears.
        Log.u("com.garronix.sharp.chatview.image.longpress", "{}");
        // The builder and the color lookups both need a context, so a null context ends the call
        // with only a log line.
        if(context == null) {
            Log.u("showImageDialog", "context_is_null");
            return;
        }

        // clickFuns must not be empty: the cancel button is taken with get(size - 1), which throws
        // for an empty list.
        final List<SimpleButton> imageSimpleButtons = getImageSimpleButtons(clickFuns);

        // The last button acts as the cancel button
        AlertView alertView = new AlertView.Builder(context)
                .setStyle(AlertView.Style.ActionSheet)
                .setTitle(null)
                .setCancelable(true)
                .setCancelButton(imageSimpleButtons.get(imageSimpleButtons.size()-1))
                .setDestructiveButtons(null)
                .setAllButtons(imageSimpleButtons)
                .setCancelButtonColor(context.getResources().getColor(R.color.atom_ui_new_custom_click_color))
                .setOtherButtonsColor(context.getResources().getColor(R.color.atom_ui_new_custom_click_color))
                .setOnItemClickListener(new OnItemClickListener<SimpleButton>() {
                    @Override
                    public void onItemClick(int index, SimpleButton o) {
                        // The position comes from the button, not from the listener's index, and
                        // equals the button's index in clickFuns. For example, with {forward,
                        // savePicture, cancel}, tapping the second button gives position 1 and
                        // runs the savePicture handler.
                        int position = o.getPosition();
                        if(position < imageSimpleButtons.size()) {
                            // Handlers here receive the message and the image paths, with object
                            // always null.
                            sFunProcessMap.get(clickFuns[position]).exce(context, message, imageInfo, null);
                        }
                    }
                })
                .build();
        alertView.show();
    }

    /**
     * The same sheet is used for the editing screen. There is no null-context check and no usage
     * log here, and only object is passed on, which the two forward handlers for edited images
     * expect to be a Bitmap.
     */
    public void showEditDialog(final Context context, final ImageFunClickManager.ClickFun[] clickFuns, final Object object) {
        final List<SimpleButton> imageSimpleButtons = getImageSimpleButtons(clickFuns);

        // The last button acts as the cancel button
        AlertView alertView = new AlertView.Builder(context)
                .setStyle(AlertView.Style.ActionSheet)
                .setTitle(null)
                .setCancelable(true)
                .setCancelButton(imageSimpleButtons.get(imageSimpleButtons.size()-1))
                .setDestructiveButtons(null)
                .setAllButtons(imageSimpleButtons)
                .setCancelButtonColor(context.getResources().getColor(R.color.atom_ui_new_custom_click_color))
                .setOtherButtonsColor(context.getResources().getColor(R.color.atom_ui_new_custom_click_color))
                .setOnItemClickListener(new OnItemClickListener<SimpleButton>() {
                    @Override
                    public void onItemClick(int index, SimpleButton o) {
                        int position = o.getPosition();
                        if(position < imageSimpleButtons.size()) {
                            // message and imageInfo are null here, so handlers that read imageInfo
                            // (barcode, edit) must not be offered through this dialog.
                            sFunProcessMap.get(clickFuns[position]).exce(context, null, null, object);
                        }
                    }
                })
                .build();
        alertView.show();
    }

    /**
     * Builds the buttons in array order and tags each with its index i, which is the link the
     * click listeners use to map a button back to clickFuns. A duplicate constant gives two
     * buttons that share one handler.
     */
    private List<SimpleButton> getImageSimpleButtons(ImageFunClickManager.ClickFun[] clickFuns) {
        final List<SimpleButton> imageSimpleButtons = new ArrayList<>(clickFuns.length);

        for(int i=0; i<clickFuns.length; i++) {
            ImageFunClickManager.ClickFun clickFun = clickFuns[i];
            ImageFunProcess processImpl = sFunProcessMap.get(clickFun);
            SimpleButton simpleButton = processImpl.getSimpleButton(i);
            imageSimpleButtons.add(simpleButton);
        }
        return imageSimpleButtons;
    }
    
    /**
     * Action keys only; the order shown on screen comes from the caller's array, not from this
     * declaration order.
     */
    public enum ClickFun {
        forward,
        savePicture,
        edit,
        barcode,
        jumpIM,
        forwardAndSave,
        forwardLocal,
        cancel;
    }
}

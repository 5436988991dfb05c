/*
 * Hands out the list of React package classes registered for a provider type, built lazily on the
 * first call into a one-entry map keyed by ProvideReactPackage.class. Any first call fills the
 * map, so a lookup for some other class still triggers the build and then returns null. The list
 * is created once, and that same instance is returned on every later call, so a caller that
 * modifies it changes what all later callers receive.
 */
package com.evsafen.standardwormpex.generated;

import com.garronix.goldshop.android.modules.CustomReactPackage;
import com.garronix.im.btalk.modules.BtalkPackage;
import com.garronix.react.modules.videoplayer.VideoPlayerReactPackage;
import com.garronix.token.DynamicTokenPackage;
import com.github.wuxudong.rncharts.MPAndroidChartPackage;
import com.horcrux.rn30.svg.SvgPackage30;
import com.horcrux.svg.SvgPackage;
import com.reactnativecommunity.cameraroll.CameraRollPackage;
import com.obdetro.react.RNXReactPackage;
import com.obdetro.react.bdmap.BDMapPackage;
import com.obdetro.react.init.ProvideReactPackage;
import com.obdetro.react.keepalive.KeepAlivePackage;
import com.obdetro.react.modules.WifiConnectPackage;
import com.obdetro.react.modules.alipay.AlipayReactPackage;
import com.obdetro.react.modules.audio.AudioRecordPackage;
import com.obdetro.react.modules.facepp.FaceppReactPackage;
import com.obdetro.react.modules.push.PushReactPackage;
import com.obdetro.react.modules.qrcode.BarcodeReactPackage;
import com.obdetro.react.modules.qrcode.ConfigableScannerReactPackage;
import com.obdetro.react.modules.signature.SignatureCapturePackage;
import com.obdetro.react.modules.speecher.SpeecherReactPackage;
import com.obdetro.react.modules.sqlite.SQLiteReactPackage;
import com.obdetro.react.modules.updater.UpdaterReactPackage;
import com.obdetro.react.modules.videoplayer.VideoplayerReactPackage;
import com.obdetro.react.modules.videorecorder.RecordPackage;
import com.obdetro.watermark.modules.WaterMarkPackage;
import com.evsafen.lib.login.modules.WebLoginPacakge;
import com.evsafen.rnx.bigimageviewer.BigImageViewerPackager;
import com.evsafen.rnx.ownerdevice.OwnerDeviceReactPackage;
import com.evsafen.sdk.preview.FilePreviewPackage;
import com.evsafen.sdk.proguard.DoNotStrip;
import com.evsafen.sdk.videolib.MediaPackage;
import com.evsafen.sdk.view.formattext.TextInputFormatReactPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;

import ui.photoeditor.RNPhotoEditorPackage;

@DoNotStrip
public class ProvideClass {
  /**
   * Null until the first getProvideList call. After that it holds exactly one mapping.
   */
  private static HashMap map;
  /**
   * Returns the stored list for clz, or null for any class other than ProvideReactPackage.class.
   * Because the List and Class types are raw, callers must cast the entries themselves.
   */
  public static List getProvideList(Class clz){
    // The null check means the build runs once, and later calls go straight to the lookup.
    if(map==null){
      map = new HashMap(1);
      // A capacity of 35 matches the 35 classes added below, so the list does not need to grow
      // while it fills.
      List list = new ArrayList(35);
      list.add(BarcodeReactPackage.class);
      list.add(PushReactPackage.class);
      // Written fully qualified because a different PushReactPackage is imported above. Both
      // classes are added as separate entries.
      list.add(com.evsafen.rnx.mipushmodule.PushReactPackage.class);
      list.add(AlipayReactPackage.class);
      list.add(SpeecherReactPackage.class);
      list.add(SQLiteReactPackage.class);
      list.add(UpdaterReactPackage.class);
      list.add(FaceppReactPackage.class);
      list.add(VideoplayerReactPackage.class);
      list.add(TextInputFormatReactPackage.class);
      list.add(ConfigableScannerReactPackage.class);
      list.add(DynamicTokenPackage.class);
      list.add(SignatureCapturePackage.class);
      list.add(WifiConnectPackage.class);
      list.add(WebLoginPacakge.class);
      list.add(VideoPlayerReactPackage.class);
      list.add(AudioRecordPackage.class);
      list.add(RecordPackage.class);
      list.add(RNCameraPackage.class);
      list.add(OwnerDeviceReactPackage.class);
      list.add(KeepAlivePackage.class);
      list.add(CustomReactPackage.class);
      list.add(BDMapPackage.class);
      list.add(BigImageViewerPackager.class);
      // Both SvgPackage30 and SvgPackage, added further down, are registered, and they come from
      // different packages.
      list.add(SvgPackage30.class);
      list.add(FilePreviewPackage.class);
      list.add(CameraRollPackage.class);
      list.add(RNPhotoEditorPackage.class);
      list.add(MediaPackage.class);
      list.add(MPAndroidChartPackage.class);
      list.add(WaterMarkPackage.class);
      list.add(RNXReactPackage.class);
      list.add(SvgPackage.class);
      list.add(BtalkPackage.class);
      // Named in full because the imported CustomReactPackage is a different class. The list keeps
      // insertion order, so this is its last entry.
      list.add(com.garronix.sharp.android.CustomReactPackage.class);
      // This is the only key ever put into the map.
      map.put(ProvideReactPackage.class, list);
     }

    return (List)map.get(clz);
  }
}

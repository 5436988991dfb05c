/*
 * Pushes build-time configuration into static fields of many init helper classes, so code that
 * reads those fields after assign returns sees these values. assign writes plain literals directly
 * and sends each value given as ciphertext through decrypt. decrypt first looks in sOverrideSp for
 * a replacement stored under that value's key name, then Base64-decodes the chosen string,
 * decrypts it and turns the bytes into a UTF-8 string. sOverrideSp must hold a SharedPreferences
 * instance before assign runs, because decrypt reads it on every call.
 */
package com.evsafen.standardwormpex.generated;

import android.content.SharedPreferences;
import android.util.Base64;

import com.bianlifeng.porscheutil.EncryptionUtil;
import com.evsafen.sdk.proguard.DoNotStrip;

import java.nio.charset.Charset;

@DoNotStrip
public class AssignAcceptProp {
  /**
   * Source of per-key overrides for decrypt: a string stored under a key such as
   * "API_SIGNER_APP_KEY" replaces the built-in ciphertext for that key. Nothing in this class
   * assigns it, so it has to be set before assign or decrypt is called.
   */
  private static SharedPreferences sOverrideSp;

  /**
   * Runs every assignment in sequence. An exception from any decrypt call, such as Base64.decode
   * rejecting malformed input, leaves assign early, so every field after that call keeps its
   * earlier value, since nothing here catches it.
   */
  public static void assign() {
    com.evsafen.GlobalEnvInitHelper.variantName = "release";
    com.obdetro.react.modules.push.PushInitHelper.nativeBind = false;
    com.obdetro.react.modules.alipay.AlipayInitHelper.alipay_scheme = "sharp";
    com.obdetro.react.bdmap.BDMapInitHelper.enableBeaconLog = false;
    com.evsafen.sdk.preview.FilePreviewHelper.sEnableFilePreviewConfig = false;
    com.obdetro.react.init.ReactHostManager.waitQPUpdate = false;
    com.obdetro.react.init.ReactHostManager.waitQPTimeout = 4000;
    com.obdetro.react.init.RnxAdrInitHelper.imageMarkerEnable = false;
    // Each decrypt call pairs a built-in Base64 ciphertext with the key name an override may be
    // stored under. With nothing stored under "MIPUSH_APP_ID", the literal first argument itself
    // is decoded and decrypted.
    com.evsafen.sdk.push.mipush.MiPushIniter.sAppId = decrypt("W0eR7lfLcVprMpYLI17hoAEz95aPQgi4fmA6tMPERY3GgNq1hsTeA0wXtGtKhu8ajDZ0DdOtOVtKWKG+Auz+6A==","MIPUSH_APP_ID");
    com.evsafen.sdk.push.mipush.MiPushIniter.sAppKey = decrypt("0S500rGoQwNGz1cW2jF48n0q3GShKsPQAMN78hXTVHB7uiFTR0QvLV0I3PN9ZELctmZNdgxmIJpFShWHG6dOvP==","MIPUSH_APP_KEY");
    com.evsafen.sdk.push.mipush.MiPushIniter.sAppIdBeta = decrypt("gm+Qe7Ju8rWiRafyVseW+kloIZQN17QJcs3oYE6KGs9OVJL/95+YyXizmvjkR2ZlWczkhFY0hpECGu0KuB+zvw==","MIPUSH_APP_ID_BETA");
    com.evsafen.sdk.push.mipush.MiPushIniter.sAppKeyBeta = decrypt("znUwSi0oxJrLUjuwi55lQhWtbEHKZGln1jDIsyZIfGA3dRk/0XGRtKYr13FeBLOnbqU4t6CRVOtqzFhUwOdQqF==","MIPUSH_APP_KEY_BETA");
    com.evsafen.sdk.push.oppopush.OppoPushIniter.sAppKey = decrypt("22EF4HT9XcvVd1lNioD/YobyJy6++63hiAKJ72LcPqxrcIt7aeyKAxT9dQyicgs6bQaUmMnj9Cetnd/2q88TxK==","OPPOPUSH_APP_KEY");
    com.evsafen.sdk.push.oppopush.OppoPushIniter.sAppSecret = decrypt("kuhUDUpDpi7mYakNP1sMOx3qM/yac6FeWlPLQIzCjWoLHN3fUscglY39Nj3tNuAepWNGxrqqkBfjnPX8gtMB+s==","OPPOPUSH_APP_SECRET");
    // The beta key and secret get the same ciphertexts as the two non-beta fields above. They
    // therefore decrypt to equal values unless an override exists under one of the _BETA key
    // names.
    com.evsafen.sdk.push.oppopush.OppoPushIniter.sAppKeyBeta = decrypt("22EF4HT9XcvVd1lNioD/YobyJy6++63hiAKJ72LcPqxrcIt7aeyKAxT9dQyicgs6bQaUmMnj9Cetnd/2q88TxK==","OPPOPUSH_APP_KEY_BETA");
    com.evsafen.sdk.push.oppopush.OppoPushIniter.sAppSecretBeta = decrypt("kuhUDUpDpi7mYakNP1sMOx3qM/yac6FeWlPLQIzCjWoLHN3fUscglY39Nj3tNuAepWNGxrqqkBfjnPX8gtMB+s==","OPPOPUSH_APP_SECRET_BETA");
    com.obdetro.react.init.RnxInitHelper.mainProjectId = "garronix-sharp-main";
    com.obdetro.react.init.RnxInitHelper.keepScreenOn = false;
    com.obdetro.react.init.RnxInitHelper.betaJSBranch = "master";
    com.obdetro.react.init.RnxInitHelper.defaultJSMode = "beta";
    com.obdetro.react.init.RnxInitHelper.scheme = "sharp";
    com.obdetro.react.init.RnxInitHelper.backTimerEnable = false;
    com.obdetro.react.init.RnxInitHelper.enableV8 = true;
    com.obdetro.react.init.RnxInitHelper.preInitX5 = false;
    com.obdetro.react.init.RnxInitHelper.enableBlockMonitor = false;
    com.obdetro.react.init.RnxInitHelper.enableBlockCrash = false;
    com.obdetro.tool.RnxToolIniter.backTimerEnable = false;
    com.obdetro.reswizard.ResWizardInitHelper.sAutoUpdate = true;
    com.obdetro.reswizard.ResWizardInitHelper.sUseBetaServerHost = true;
    com.evsafen.sdk.update.OriginUpdateInitHelper.sIsShopUpdate = false;
    com.evsafen.sdk.publish.PublishCommandHelper.enablePublishCommand = true;
    com.evsafen.sdk.utils.udid.UdidInitHelper.enableUdid = false;
    com.evsafen.sdk.api_signer.Initer.match_mode = "white";
    com.evsafen.sdk.api_signer.Initer.app_key = decrypt("DJHvicXC0dfZ/zE1F0f8tGJ89f5yqZKdUWQD0unJsVTXZvqUmDMlAujtyTTtvCDp45bmLbJvHP39FvL1DO7rEH==","API_SIGNER_APP_KEY");
    com.evsafen.sdk.api_signer.Initer.beta_app_key = decrypt("L95q6h142JHCRu0Wj2G1nWY87XbznIaPSnjdULCPuAxckcZ1bzdP75yQqcMbcEo7MJ0PSbG49fQZHra2ye+y8A==","API_SIGNER_APP_KEY_BETA");
    com.evsafen.sdk.api_signer.Initer.app_code = "garronix_sharp_android";
    com.evsafen.sdk.config.ConfigCenterInitHelper.sInitTime = 600000;
    com.evsafen.sdk.uelog.GidInitHelper.sGidRequestStoragePermission = false;
    com.evsafen.sdk.SdkInitHelper.sEnableGlobalTrafficControl = false;
    com.evsafen.sdk.SdkInitHelper.sEnableClientAuthentication = true;
    com.evsafen.sdk.SdkInitHelper.sEnableUpdateConfig = true;
    com.evsafen.sdk.SdkInitHelper.sLogImpl = "Default";
    com.evsafen.sdk.SdkInitHelper.sEnableJSLog = true;
    com.evsafen.sdk.SdkInitHelper.sUELogSendTimeInterval = 10000;
    com.evsafen.sdk.SdkInitHelper.sUELogReleaseRemoteUrl = "https://ms.telemetry.example/stat/app/log/v2";
    com.evsafen.sdk.SdkInitHelper.sLocalLogEnableEncryption = false;
    com.evsafen.sdk.SdkInitHelper.sLocalLogEnableCompression = true;
    com.evsafen.sdk.SdkInitHelper.sEnableNetworkWMonitorLog = true;
    com.evsafen.sdk.SdkInitHelper.sEnableNetworkDetailLog = true;
    com.evsafen.sdk.SdkInitHelper.sLogCrType = "STRIP";
    com.evsafen.sdk.SdkInitHelper.sLogCrDirSize = -1;
    com.evsafen.sdk.SdkInitHelper.sEnableStorageMonitor = true;
    com.evsafen.sdk.SdkInitHelper.sHttpDnsEnable = true;
    com.evsafen.sdk.SdkInitHelper.sHttpDnsAppKey = decrypt("jemv5wsPqqsdykhs5Cw2PxzzbIrBZP4c1ctReV2cFSlvQa3LVPGzlDKBYTBenghJcvFl4oViz5aApLa5pyI2VV==","BASE_HTTPDNS_APP_KEY");
    com.evsafen.sdk.SdkInitHelper.sHttpDnsId = decrypt("kupjWDQVDB1TycsUEcLjpo5dB7CJ8cOA+CU7+8c+6agd6UvGl+z0v4YbvatE8h+UUXgtBSktDyed1rAxhQcD0g==","BASE_HTTPDNS_ID");
    com.evsafen.sdk.SdkInitHelper.sHttpDnsKey = decrypt("HQa0jwydOZNDJVLwd9WgZxTQoD3m/Sw3gs199PrY2fFsK3WGIISGhewtV0T5yI9RjV04b/ugG24TqIdt4Jlp9A==","BASE_HTTPDNS_KEY");
    com.evsafen.sdk.SdkInitHelper.sHttpDnsWaitMs = 1000;
    com.evsafen.sdk.SdkInitHelper.sHttpDnsLogPercent = 10;
    com.evsafen.sdk.SdkInitHelper.sEnableRecoveryModel = true;
    com.evsafen.sdk.SdkInitHelper.sJSRequestPermission = false;
    com.evsafen.sdk.errors.UncaughtExceptionHandlerInitHelper.sInitBreakPad = true;
    com.evsafen.sdk.errors.UncaughtExceptionHandlerInitHelper.sInitJavaCrashCollector = true;
    com.evsafen.sdk.errors.UncaughtExceptionHandlerInitHelper.versionName = "7.5.2";
    com.evsafen.sdk.errors.UncaughtExceptionHandlerInitHelper.versionCode = "283";
    // This literal is assigned as it stands, without going through decrypt, so sOverrideSp cannot
    // replace it.
    com.evsafen.sdk.errors.UncaughtExceptionHandlerInitHelper.buildNumber = "eH5rbSc4Ojg5Oj87Oic7PTg6PjsneWJrZX5ja2QkZ2s=";
    com.evsafen.sdk.errors.UncaughtExceptionHandlerInitHelper.sBuglyId = decrypt("CCGim+9TYACSJ1nC9SNdEzxjtW6i0U71NmsZhr0242crivPEyjDrgNjcUA+GF7TQwbyIr+QoQojSAXjrz+D93w==","BUGLY_APP_ID");
    com.evsafen.GlobalEnvInitHelper.sPid = "80022";
    com.evsafen.GlobalEnvInitHelper.sVid = "8010283";
    // A field on a bean in another module is also filled here, so it holds the decrypted value
    // only after assign has run.
    com.garronix.im.base.jsonbean.PreviewConverBean.DEFAULT_KEY = decrypt("gD4mvxmTMuf0MYf1zKIyqDwhva3uouLiIWaeUohFdD4lN/OMwkwns0mvLlv3KZ7+4BRbvyDn5qQ36ajKo+KS1g==","SECURITY_PREVIEW_CONVER_KEY");
 }

  // Uses the Base64 value stored under key in sOverrideSp if present, otherwise the given default, then decrypts it.
  public static String decrypt(String name,String key){
    // getString returns the override stored under key when one exists and the literal name
    // otherwise. For example, with nothing stored under "BUGLY_APP_ID", the built-in string is
    // what gets Base64-decoded.
    byte[] encBytes = Base64.decode(sOverrideSp.getString(key,name),Base64.DEFAULT);
    // The decoded bytes are handed to EncryptionUtil.md5Decrypt, and the bytes it returns become
    // the result string below.
    byte[] bytesResult = EncryptionUtil.md5Decrypt(encBytes);
    // Naming UTF-8 explicitly keeps the result independent of the device's default charset.
    return new String(bytesResult,Charset.forName("UTF-8"));
  }
}

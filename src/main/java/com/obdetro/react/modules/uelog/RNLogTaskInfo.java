/*
 * Turns one log record from the React Native layer into a saved JS log. The record keeps the
 * JS-serialized JSON text and the React context next to the base task fields. sendSpecialLog
 * parses that text, adds a package_info object for the context's project, saves it through
 * UELogHelper's JS instance and writes a readable copy to the local log.
 */
package com.obdetro.react.modules.uelog;

import com.facebook.react.bridge.ReactContext;
import com.obdetro.reswizard.core.ResWizard;
import com.evsafen.sdk.tool.LogTaskInfo;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class RNLogTaskInfo extends LogTaskInfo {
  /**
   * JSON object text serialized on the JS side; when it is null, sendSpecialLog does nothing.
   */
  public String readableMap;
  public ReactContext reactContext;
  private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
  public String getReadableMap() {
    return readableMap;
  }

  public void setReadableMap(String readableMap) {
    this.readableMap = readableMap;
  }

  public RNLogTaskInfo(long time, String type, String tag, String content, String readableMap, ReactContext context) {
    super(time, type, tag, content);
    this.readableMap = readableMap;
    this.reactContext = context;
  }

  /**
   * Same as the constructor above, but also forwards a network condition to the base task.
   */
  public RNLogTaskInfo(long time,String type, String tag, String content,String readableMap ,ReactContext context,int networkCondition) {
    super(time,type, tag, content,networkCondition);
    this.readableMap = readableMap;
    this.reactContext = context;
  }

  @Override
  public void sendSpecialLog(){
     try{
        if(readableMap!=null) {
          JSONObject jsonObject = new JSONObject(readableMap);// 取JS层序列化的jsonObject

          JSONObject jsonObject_package_info = new JSONObject() ;
          String projectId = reactContext.getProjectId();
          jsonObject_package_info.put("project_id",projectId);
          // The lookup key is the project id plus "_android", so project "100" looks up
          // "100_android"; when no package is found, package_info holds only project_id.
          com.obdetro.reswizard.core.model.Package aPackage = ResWizard.getInstance().getPackageInfo(projectId + "_android");
          if(aPackage!=null) {
            jsonObject_package_info.put("version", aPackage.version);
          }
          jsonObject.put("package_info",jsonObject_package_info);
          UELogHelper.getJSImplInstance().saveJSLog(jsonObject);
          String tag = getLogTag();
          // The local line uses the original text, so it lacks the package_info added above.
          String contentAndJson  = logContent+" " + readableMap;
          Log.i("pkg: " + ApplicationUtil.getApplication().getPackageName() + " \\ " + tag, contentAndJson);
        }
      }catch (Exception e){
          // Any failure, including text that is not a JSON object, ends here, so the record is not
          // saved.
          Log.e("RNLogTaskInfo","Exception"+e.getMessage());
        }

    }
}

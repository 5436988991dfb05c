/*
 * Declares hidden controls for USB and TF card, silent install, shutdown, URL black and white
 * lists, network access and app rules, notification whitelists, and status bar and key
 * permissions. The constructor keeps no Context and no method stores its input. Writers and
 * toggles return false or nothing, readers return null, so a list passed to urlWhiteListWrite or
 * addNetworkAccessWhitelist is never returned by the matching reader.
 */
package android.app.mia;

import android.content.Context;

import java.util.List;

/**
 * @hide
 */
public class MiaMdmPolicyManager_yangSuHDKT {
	public MiaMdmPolicyManager_yangSuHDKT(Context context) {
	}

	//@hide
  public void setControlUsb(boolean enable){

	}

  /**
   * This method lacks the hide marker its neighbours carry; it ignores enable.
   */
  public void setControlTFcard(boolean enable){

	}

   //@hide
   public void silenInstall(String apkPath){
	}

   //@hide
   public void silenUnInstall(String packageName){
	}

   //@hide
   public void shutDown(){
	}

  	  	//@hide
   public List<String> urlWhiteListRead(){
	return null;
    }

	//@hide
  public boolean urlWhiteListWrite(List<String> url){
	// Returns false for any list, empty or null included, and stores none of it.
	return false;
  }

  	//@hide
  public boolean urlBlackListWrite(List<String> url){
	return false;
  }

   	  	//@hide
  public List<String> urBlackListRead(){
	return null;
  }

    	  	//@hide
  public boolean urlSetEnable(boolean enable){
	return false;
  }

      //@hide
  public void setNetworkRuleEnabled(boolean enabled){

  }

       //@hide
  public boolean isNetworkRuleEnabled(){

  // Stays false after setNetworkRuleEnabled(true), since no flag is kept.
  return false;
  }

   	//@hide
  public void addNetworkAccessWhitelist(List<String> pckList){
  }

  	     //@hide
  public List<String> getNetworkAccessWhitelist(){
    return null;
  }

   	     //@hide
  public void addNotificationWhitelist(List<String> whiteList){
  }



   	     //@hide
  public List<String> getNotificationWhitelist(){
	// Returns null regardless of addNotificationWhitelist calls; check before iterating.
	return null;
  }

   	     //@hide
  public void allowStatusBar(boolean enable){
  }

   	     //@hide
  public void allowHomeKey(boolean enable){
  }

   	     //@hide
  public void allowRecentKey(boolean enable){
  }

    	     //@hide
  public List<String> getAppBlackRules(){
	// Returns null regardless of AddAppBlackRule calls, and getAppWhiteRules likewise ignores
	// AddAppWhiteRule.
	return null;
  }

       	     //@hide
  public List<String> getAppWhiteRules(){
	return null;
  }

	  	//@hide
  public boolean AddAppWhiteRule(String key){
	// Each add-rule call returns false for any key; the rule is not recorded.
	boolean  rulBool = false;
	return rulBool;
  }

	  	//@hide
  public boolean AddAppBlackRule(String key){
	boolean  rulBool1 = false;
	return rulBool1;
  }

	  	//@hide
  public void AddAppWhiteNetworkWhitelist(List<String> pckList){
   }
   

	  	//@hide
  public List<String> getAddAppWhiteNetworkWhitelist(){
		return null;
   }


	  	//@hide
  public boolean releaseNetwork(){
	// releaseNetwork and the two clear-rules calls that follow return false without acting.
	return false;
  }


	  	//@hide
  public boolean ClearAppRules(){
	return false;
  }

 	  	//@hide
  public boolean ClearURLListRules(){
	return false;
  }


}

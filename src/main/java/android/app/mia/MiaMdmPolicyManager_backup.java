/*
 * Declares hidden network-control calls covering host black and white lists, boot-time rule lists
 * and a per-package whitelist. The constructor only stores the Context; each setter and toggle
 * returns false and each getter returns null, so lists passed to the setters can never be read
 * back afterwards.
 */
package android.app.mia;

import android.content.Context;

import java.util.List;

public class MiaMdmPolicyManager_backup {

    private static final String TAG = "MiaMdmPolicyManager";

    private final Context mContext;

    /**
     * @hide
     */
    public MiaMdmPolicyManager_backup(Context context) {
        // mContext is final, so the Context is bound once here and cannot be replaced later.
        mContext = context;
    }

    //@hide
    public boolean enableNetworkControl(boolean enable){
        return false;
    }

    //@hide
    public boolean isNetworkControlEnabled(){
        return false;
    }

    //@hide
    public boolean setNetworkRuleBlacklist(List<String> hosts){
        return false;
    }

    //@hide
    public boolean setNetworkRuleWhitelist(List<String> hosts){
        return false;
    }

    //@hide
    public List<String> getNetworkRuleBlacklist(){
        // Returns null, not the hosts last given to setNetworkRuleBlacklist; callers need a null
        // check.
        return null;
    }

    //@hide
    public List<String> getNetworkRuleWhitelist(){
        return null;
    }


    //@hide
    public List<String> getAppNetworkWhitelist(){
        return null;
    }


    //@hide
    public List<String> getBootNetworkRuleBlacklist(){
        return null;
    }

    //@hide
    public List<String> getBootNetworkRuleWhitelist(){
        return null;
    }

    //@hide
    public List<String> getNetworkControlPackagesWhitelist(){
        return null;
    }
}

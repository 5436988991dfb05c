package android.app.mia;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Same behaviour as MiaMdmPolicyManager_Bluetooth: each call logs under tag "mia", the list getter
 * returns null, and isControlBluetooth returns false.
 */
public class MiaMdmPolicyManager_Bluetooth2 {
    
    public MiaMdmPolicyManager_Bluetooth2(Context context) {
        return;
    }

    public void setBluetoothWhiteList(List<String> devices) {
        Log.d("mia", "devices does not  support setBluetoothWhiteList ");
    }

	public List<String> getBluetoothWhiteList(){
        Log.d("mia", "devices does not  support getBluetoothWhiteList ");
		return null;
	}
	
    public void controlBluetooth(boolean enable)  {
        Log.d("mia", "devices does not  support controlBluetooth ");
    }
    
    public boolean isControlBluetooth() {
        Log.d("mia", "devices does not  support isControlBluetooth ");
        return false;
    }
}

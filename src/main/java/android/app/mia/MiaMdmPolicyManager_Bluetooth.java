package android.app.mia;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Each method only writes a debug log under tag "mia"; getBluetoothWhiteList returns null and
 * isControlBluetooth returns false, regardless of earlier calls.
 */
public class MiaMdmPolicyManager_Bluetooth {
    
    public MiaMdmPolicyManager_Bluetooth(Context context) {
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

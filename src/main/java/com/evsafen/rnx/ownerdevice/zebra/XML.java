package com.evsafen.rnx.ownerdevice.zebra;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * EMDK profile XML that lets this app (its package and signing certificate) read the device's
 * serial number through the OEM info provider.
 */
public class XML {
    private static final String SERIAL_URI = "content://oem_info/oem.zebra.secure/build_serial";
    private final Context mContext;

    public XML(Context context) {
        mContext = context;
    }

    @SuppressWarnings("deprecation")
    String getSignatureBase64() throws PackageManager.NameNotFoundException, DecoderException {
        PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature signature = info.signatures[0];
        byte[] cert = Hex.decodeHex(signature.toCharsString().toCharArray());
        return Base64.encodeToString(cert, Base64.NO_WRAP);
    }

    public String getSerialPermissionXml() throws PackageManager.NameNotFoundException, DecoderException {
        return "<wap-provisioningdoc>\n"
                + "  <characteristic type=\"Profile\">\n"
                + "    <parm name=\"ProfileName\" value=\"SerialPermission\"/>\n"
                + "    <characteristic version=\"8.3\" type=\"AccessMgr\">\n"
                + "      <parm name=\"OperationMode\" value=\"1\" />\n"
                + "      <parm name=\"ServiceAccessAction\" value=\"4\" />\n"
                + "      <parm name=\"ServiceIdentifier\" value=\"" + SERIAL_URI + "\" />\n"
                + "      <parm name=\"CallerPackageName\" value=\"" + mContext.getPackageName() + "\" />\n"
                + "      <parm name=\"CallerSignature\" value=\"" + getSignatureBase64() + "\" />\n"
                + "    </characteristic>\n"
                + "  </characteristic>\n"
                + "</wap-provisioningdoc>";
    }
}

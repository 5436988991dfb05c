/*
 * Maps known device model names to the strategy that reads their unique identifier, plus a
 * custom-ROM flag. getDeviceByName picks the first entry whose name occurs inside a given model
 * string, and the caller then reads the ID through getUdidImpl. Every strategy instance is built
 * when the enum first loads, and the WIFI, Eth0 and Adr10 constructors register their device names
 * with UdidUtils at that moment, so loading this enum also fills that registry. The UdidAdr10
 * entries also need an application context at load time.
 */
package com.evsafen.sdk.utils.udid;

import android.text.TextUtils;

public enum DeviceType {
    Mi("MiBOX3_PRO", new Udid4AndroidID(), false),
    HUAWEI_PAD("FDR-A01w", new Udid4AndroidID(), false),
    HUAWEI_PAD3("BAH-W09", new Udid4WIFI("BAH-W09"), false),
    HUAWEI_PAD3_YOUNG("BAH2-W09", new Udid4WIFI("BAH2-W09"), false),
    HUAWEI_PADC5("BZT-W09", new Udid4WIFI("BZT-W09"), false),
    HUAWEI_PADC5_2("BZT-AL00", new Udid4WIFI("BZT-AL00"), false),
    LDS40X("LDS40X", new Udid4WIFI("LDS40X"), false),
    INBOX310("INBOX310", new Udid4Eth0("INBOX310"), false),
    msm8937_for_arm64("msm8937 for arm64", new Udid4WIFI("msm8937 for arm64"), false),
    msm8937("msm8937", new Udid4WIFI("msm8937 for arm64"), false),
    ROCKTECH_MTB810("rocktech_mtb810", new Udid4Eth0("rocktech_mtb810"), false),
    ROCKTECH_MTB820("rocktech_mtb820", new Udid4Eth0("rocktech_mtb820"), false),
    XC2910("XC2910", new Udid4Eth0("XC2910"), false),
    AT911N("AT911N", new Udid4Eth0("AT911N"), false),
    FFCODESCREEN("3280", new Udid4Eth0("3280"), false),
    msm8937_64("msm8937_64", new Udid4WIFI("msm8937 for arm64"), false),
    ZEBRA_TC200("TC20", new Udid4WIFI("TC20"), false),
    ZEBRA_MC220K("MC2200", new Udid4WIFI("MC2200"), false),
    IDATA_PDA("95W Series", new Udid4WIFI("95W Series"), false),
    SHANGMI_S2("S2", new Udid4WIFI("S2"), false),
    CHAINWAY_C72("c72", new Udid4WIFI("c72"), false),
    Z10_WIFI("Z10-WIFI", new Udid4WIFI("Z10-WIFI"), false),
    BZI_W00("BZI-W00", new UdidAdr10("BZI-W00"), false),
    BZI_AL00("BZI-AL00", new UdidAdr10("BZI-AL00"), false),
    BAH3_W59("BAH3-W59", new Udid4WIFI("BAH3-W59"), false),
    VRD_W09("VRD-W09", new Udid4WIFI("VRD-W09"), false),
    AGS3_AL00("AGS3-AL00", new Udid4WIFI("AGS3-AL00"), false),
    AGS2_AL00("AGS2-AL00", new Udid4WIFI("AGS2-AL00"), false),
    AGS3_W00D("AGS3-W00D", new Udid4WIFI("AGS3-W00D"), false),
    AGS3_W00E("AGS3-W00E", new Udid4WIFI("AGS3-W00E"), false),
    BZT3_W09("BZT3-W09", new Udid4WIFI("BZT3-W09"), false),
    SEUIC_PDT("PDT-90P", new Udid4WIFI("PDT-90P"), false),
    SEUIC_Q7("AUTOID Q7", new Udid4WIFI("AUTOID Q7"), false),

    //以下为自定义Rom定制设备
    rk3368("rk3368", new Udid4Eth0("rk3368"), true),
    NEWLAND("NLS-MT60E(4G)", new Udid4IMEI(), true),
    TPS615("TPS615", new Udid4Eth0("TPS615"), true),
    TPS650("TPS650", new Udid4Eth0("TPS650"), true),
    ZQ_A1088_MAX("ZQ_A1088_MAX", new Udid4Eth0("ZQ_A1088_MAX"), true),
    RK3288("3288", new Udid4Eth0("3288"), true),
    RK3399("3399", new Udid4Eth0("3399"), true),
    TPS40X("TPS40X", new Udid4WIFI("TPS40X"), true),
    LD_BRK3368_T182("LD-BRK3368-T182", new Udid4Eth0("LD-BRK3368-T182"), true),
    EDA50KP_0("EDA50KP-0", new Udid4WIFI("EDA50KP-0"), false),
    LENOVO_TB_X605FC("Lenovo TB-X605FC", new Udid4WIFI("Lenovo TB-X605FC"), false),
    LENOVO_TB_X6E6F("Lenovo TB-X6E6F", new Udid4WIFI("Lenovo TB-X6E6F"), false),
    SUNMI_L2S("L2s", new Udid4WIFI("L2s"), false),
    SUNMI_L2S_BLF("L2s-BLF", new Udid4WIFI("L2s-BLF"), false),
    CL310A("CL310A", new Udid4WIFI("CL310A"), false),
    Z622("Z622", new Udid4WIFI("Z622"), false),
    D311("D311", new Udid4WIFI("D311"), false);

    /**
     * Matched as a substring of the queried model, not by equality.
     */
    private String name;
    private DeviceUdidInterface udidImpl;
    /**
     * True for rk3368 through LD_BRK3368_T182 and false for every other entry.
     */
    private boolean isCustomRom;

    DeviceType(String name, DeviceUdidInterface udidInterface, boolean isCustomRom) {
        this.name = name;
        udidImpl = udidInterface;
        this.isCustomRom = isCustomRom;
    }

    public DeviceUdidInterface getUdidImpl() {
        return udidImpl;
    }

    public boolean isCustomRom() {
        return isCustomRom;
    }

    /**
     * Returns null for a null or empty name or when nothing matches. Declaration order settles
     * overlaps: "msm8937 for arm64" contains the names of both msm8937_for_arm64 and msm8937, and
     * it gets msm8937_for_arm64 because that entry is declared first.
     */
    public static DeviceType getDeviceByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        for (DeviceType deviceType : DeviceType.values()) {
            if (name.contains(deviceType.name)) {
                return deviceType;
            }
        }
        return null;
    }
}

/*
 * Lists the workspace entries; each one pairs a string tag with a display label and a drawable
 * resource id. to finds an entry by its tag with a linear scan over values() and returns null when
 * no tag matches.
 */
package com.garronix.im.btalk.util;

import com.garronix.im.btalk.R;

/**
 * description:工作台枚举类
 */
public enum WorkspaceItemEnum {
    /**
     * Tags must stay distinct, because to returns the first entry whose tag matches.
     */
    BTALK_SCAN("btalk.scan","扫一扫",R.drawable.atom_ui_workspace_scan),
    BTALK_GARRONIX_SHOP("btalk.garronix.shop","蜜工坊",R.drawable.atom_ui_garronix_work_shop),
            BTALK_GARRONIX_REPORT("btalk.garronix.report","蜂报",R.drawable.atom_ui_garronix_report),
            BTALK_GARRONIX_MEETING("btalk.garronix.meeting","会议室预定",R.drawable.atom_ui_garronix_meeting),
            BTALK_DEVICE_MANAGER("btalk.device.manager","门店资产",R.drawable.atom_ui_garronix_device_manager),
            BTALK_TOKEN( "btalk.token","动态口令",R.drawable.atom_ui_garronix_dynamic_token),
            BTALK_WORKFLOW("btalk.workflow","审批",R.drawable.atom_ui_garronix_workflow),
            BTALK_ATTENDANCE( "btalk.attendance","考勤",R.drawable.atom_ui_garronix_attendance),
            BTALK_PASSWORD( "btalk.password","修改密码",R.drawable.atom_ui_garronix_password);

    private String tag;
    private String desc;
    private int iconId;

    WorkspaceItemEnum(String tag, String desc, int iconId) {
        this.tag = tag;
        this.desc = desc;
        this.iconId = iconId;
    }

    public String getTag() {
        return tag;
    }

    public String getDesc() {
        return desc;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * The match is exact and case-sensitive; item.getTag() is set for every entry, so a null
     * argument simply matches nothing.
     */
    public static WorkspaceItemEnum to(String tag) {
        for (WorkspaceItemEnum item:WorkspaceItemEnum.values()) {
            if(item.getTag().equals(tag)){
                return item;
            }
        }
        return null;
    }
}

package com.obdetro.tool;

/**
 * Options of the shell tools, assigned by the generated AssignAcceptProp.
 */
public class RnxToolIniter {
    /** Whether the React screen offers the back timer. */
    public static boolean backTimerEnable;
}

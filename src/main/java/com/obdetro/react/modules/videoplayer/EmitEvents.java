/*
 * Declares an empty public class with no fields, no methods and no constructor of its own.
 */
package com.obdetro.react.modules.videoplayer;

public class EmitEvents {
}

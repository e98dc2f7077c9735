/*
 * Settings type that declares no fields or methods.
 */
package com.xy.mid_common.bean;

public class XY2NewSettings {
}

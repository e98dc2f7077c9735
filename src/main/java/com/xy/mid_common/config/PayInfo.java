/*
 * Payment info type that declares no fields or methods.
 */
package com.xy.mid_common.config;

public class PayInfo {
}

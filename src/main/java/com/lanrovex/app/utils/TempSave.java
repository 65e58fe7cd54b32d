/*
 * Empty class with no fields or methods.
 */
package com.lanrovex.app.utils;

public class TempSave {
}

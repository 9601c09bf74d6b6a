/*
 * Declares an empty class with no fields or methods.
 */
package com.obvolia.androscreen.echo.utils;

public class SettingUtil {
}

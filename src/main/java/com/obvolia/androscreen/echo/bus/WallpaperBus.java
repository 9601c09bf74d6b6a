/*
 * Has no fields or methods, so instances differ from other messages only by their type.
 */
package com.obvolia.androscreen.echo.bus;

public class WallpaperBus {
}

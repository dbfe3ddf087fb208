package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * signatures, and the SDK 35 runtime lacks it; without it WallpaperManager can't load under Robolectric.
 */
public final class WallpaperDescription {
}

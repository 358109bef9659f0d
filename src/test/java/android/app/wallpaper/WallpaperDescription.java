package android.app.wallpaper;

/** Stand-in for an API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names; android-all 35 lacks it, so WallpaperManager fails to load without it. */
public final class WallpaperDescription {
}

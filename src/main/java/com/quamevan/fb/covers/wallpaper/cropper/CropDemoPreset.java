package com.quamevan.fb.covers.wallpaper.cropper;

/**
 * The different preset that can be set in the demo to showcase the crop feature.
 */
enum CropDemoPreset {
    /**
     * Declaration order fixes each constant's ordinal, so appending keeps existing ordinals
     * unchanged.
     */
    RECT, CIRCULAR, CUSTOMIZED_OVERLAY, MIN_MAX_OVERRIDE, SCALE_CENTER_INSIDE, CUSTOM
}

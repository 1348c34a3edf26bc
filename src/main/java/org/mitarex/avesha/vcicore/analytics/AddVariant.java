/*
 * Ways a video can be added, as distinct analytics variants.
 */
package org.mitarex.avesha.vcicore.analytics;

public enum AddVariant {
    FabButton,
    SelectFromGallery,
    TakeFromCamera,
    DownloadedAndNotifyClick,
    DownloadedAndSelectFromVideoStore,
    SendFromGallery
}

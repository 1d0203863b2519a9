package com.zennelio.dotb2b.sfmc

/**
 * Where the Marketing Cloud SDK stands: MobilePush moves it from NotStarted to Initialized, then to
 * Started once the contact key is set.
 */
enum class SfmcSdkStatus {
    NotStarted,
    Initialized,
    Started
}

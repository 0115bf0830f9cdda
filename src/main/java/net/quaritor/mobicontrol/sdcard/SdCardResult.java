package net.quaritor.mobicontrol.sdcard;

/**
 * Outcome of a mount or format request.
 */
public enum SdCardResult {
    SD_CARD_RESULT_SUCCEEDED,
    SD_CARD_RESULT_FAILED
}

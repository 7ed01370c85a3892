/*
 * Maps the case-insensitive labels "open", "playVideo" and "addEventListener" to enum constants,
 * and answers whether a constant is supported.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

public enum BridgeCommand {
    OPEN("open"),
    PLAY_VIDEO("playVideo"),
    ADD_EVENT_LISTENER("addEventListener");

    @NonNull
    public final String label;

    BridgeCommand(@NonNull String label) {
        this.label = label;
    }

    /**
     * Matching ignores case, so "PLAYVIDEO" gives PLAY_VIDEO; null or an unknown label gives null.
     */
    public static BridgeCommand fromLabel(String label) {
        if (label == null) {
            return null;
        }
        for (BridgeCommand command : BridgeCommand.values()) {
            if (command.label.equalsIgnoreCase(label)) {
                return command;
            }
        }
        return null;
    }

    /**
     * Returns true for all three constants and false only for null.
     */
    public static boolean isSupported(BridgeCommand command) {
        if (command == null) {
            return false;
        }
        switch (command) {
            case OPEN:
            case ADD_EVENT_LISTENER:
            case PLAY_VIDEO:
                return true;
            default:
                return false;
        }
    }
}

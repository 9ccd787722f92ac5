package com.teamdev.jxbrowser.chromium;

/**
 * Holds the parameters of a load that a {@link LoadHandler} may cancel.
 */
public final class LoadParams {
    private final String url;
    private final LoadType type;
    private final LoadPolicy policy;
    private final boolean redirect;

    /**
     * type and policy may be null when the engine sent a number that no constant has.
     */
    public LoadParams(String url, LoadType type, LoadPolicy policy, boolean redirect) {
        this.url = url;
        this.type = type;
        this.policy = policy;
        this.redirect = redirect;
    }

    public String getURL() {
        return url;
    }

    public LoadType getType() {
        return type;
    }

    /**
     * What started a load, carried as an int by the engine.
     */
    public enum LoadType {
        /**
         * The ints must match the engine's numbering and stay unique, because valueOf(int) returns
         * the first match.
         */
        LINK_CLICKED(0), FORM_SUBMITTED(1), BACK_FORWARD(2), RELOAD(3), FORM_RESUBMITTED(4), OTHER(5);

        private final int value;

        LoadType(int value) {
            this.value = value;
        }

        /**
         * Maps the engine's value to a type; an unknown value gives null, so the load is still
         * answered.
         */
        public static LoadType valueOf(int value) {
            for (LoadType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // Callers must allow for a null type.
            return null;
        }
    }

    /**
     * Where a load is to be shown, carried as an int by the engine.
     */
    public enum LoadPolicy {
        /**
         * The ints are the engine's numbers and must stay unique for valueOf(int).
         */
        IGNORE(0), DOWNLOAD(1), CURRENT_TAB(2), NEW_BACKGROUND_TAB(3), NEW_FOREGROUND_TAB(4),
        NEW_WINDOW(5), NEW_POPUP(6);

        private final int value;

        LoadPolicy(int value) {
            this.value = value;
        }

        /**
         * Maps the engine's value to a policy; an unknown value gives null, so the load is still
         * answered.
         */
        public static LoadPolicy valueOf(int value) {
            for (LoadPolicy policy : values()) {
                if (policy.value == value) {
                    return policy;
                }
            }
            return null;
        }
    }
}

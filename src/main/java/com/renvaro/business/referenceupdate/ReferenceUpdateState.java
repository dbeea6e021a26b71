package com.renvaro.business.referenceupdate;

/**
 * Base for reference update states. Subclasses supply a description and may override processing
 * and progress reporting.
 */
abstract class ReferenceUpdateState {
    public ReferenceUpdateState() {
    }

    public abstract String getDescription();

    /**
     * Processes the Reference Update.
     *
     * @param update The Reference Update to process
     */
    public boolean process(final ReferenceUpdate update) {
        // Non-terminal states return true by default. ReferenceUpdateTerminalState overrides this
        // to return false.
        return true;
    }

    public void updateProgressDetails(final ReferenceUpdateProgressDetails details) {
    }
}

package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.referenceupdate.updatefileprocessor.UpdateInstructionResult;

import java.io.IOException;
import java.util.List;

/**
 * Chosen by deploying when no instruction failed. It rebuilds the working directory from the
 * up-to-date resource files and then moves to the deployed state with the instruction results.
 */
class ReferenceUpdatedRefreshWorkingDirectoryState extends ReferenceUpdateState {
    private List<UpdateInstructionResult> _results;

    public ReferenceUpdatedRefreshWorkingDirectoryState(List<UpdateInstructionResult> results) {
        super();
        _results = results;
    }

    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_updating_reference_files);
    }

    @Override
    public boolean process(ReferenceUpdate context) {
        try {
            context.getReferenceFileManager().refreshWorkingDirectory();
            context.setState(new ReferenceUpdateDeployedState(_results));
        } catch (IOException e) {
            context.setState(new ReferenceUpdateFailedState(e.getMessage(), e, this));
        }

        return super.process(context);
    }
}

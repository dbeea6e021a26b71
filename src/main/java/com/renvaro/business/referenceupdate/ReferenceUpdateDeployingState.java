/*
 * Applies the update instructions in one instruction file and chooses the next state from the
 * outcome. If any result from UpdateFileProcessor is a Failure, the next state is awaiting
 * restart; otherwise it is the working-directory refresh, given those results. Then it records the
 * result count and launch-widget flag in the completion details, refreshes the resource file list
 * and passes the results to the reference file manager. Non-critical instruction failures and
 * instruction-file access errors also lead to awaiting restart; other instruction or IO errors
 * lead to the failed state.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.business.referenceupdate.updatefileprocessor.CouldNotAccessInstructionFileException;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionException;
import com.renvaro.business.referenceupdate.updatefileprocessor.InstructionResult;
import com.renvaro.business.referenceupdate.updatefileprocessor.NonCriticalInstructionFailureException;
import com.renvaro.business.referenceupdate.updatefileprocessor.UpdateFileProcessor;
import com.renvaro.business.referenceupdate.updatefileprocessor.UpdateInstructionResult;
import com.renvaro.common.Function1;
import com.renvaro.common.ListUtility;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

class ReferenceUpdateDeployingState extends ReferenceUpdateState {
    private File _instructionFilePath;

    public ReferenceUpdateDeployingState(File instructionFilePath) {
        super();
        _instructionFilePath = instructionFilePath;
    }

    @Override
    public String getDescription() {
        return ApplicationBase.getGlobalContext().getString(R.string.business_deploying);
    }

    @Override
    public boolean process(ReferenceUpdate context) {
        try {
            UpdateFileProcessor fileProcessor = new UpdateFileProcessor();
            List<UpdateInstructionResult> results = fileProcessor.deployUpdates(_instructionFilePath);

            // Example: three results with one Failure lead to awaiting restart, and filesChanged
            // is still set to 3, because the steps below run in both branches.
            if (ListUtility.any(results, new Function1<UpdateInstructionResult, Boolean>() {
                @Override
                public Boolean execute(UpdateInstructionResult value) {
                    return (value.getResult() == InstructionResult.Failure);
                } })) {
                context.setState(new ReferenceUpdateAwaitingRestartState());
            } else {
                context.setState(new ReferenceUpdatedRefreshWorkingDirectoryState(results));
            }

            context.getCompletionDetails().setFilesChanged(results.size());
            context.getCompletionDetails().setContainsLaunchWidget(fileProcessor.instructionsContainLaunchWidget(_instructionFilePath));

            ResourceFileManager.refreshResourceFileList();
            context.getReferenceFileManager().processInstructionResults(results);
        } catch (NonCriticalInstructionFailureException e) {
            context.setState(new ReferenceUpdateAwaitingRestartState());
        } catch (CouldNotAccessInstructionFileException e) {
            context.setState(new ReferenceUpdateAwaitingRestartState());
        } catch (InstructionException e) {
            context.setState(new ReferenceUpdateFailedState(e.getMessage(), e, this));
        } catch (IOException e) {
            context.setState(new ReferenceUpdateFailedState(e.getMessage(), e, this));
        }

        return super.process(context);
    }
}

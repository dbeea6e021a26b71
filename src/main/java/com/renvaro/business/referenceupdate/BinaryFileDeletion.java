/*
 * Deletion for binary reference data items that writes no delete instruction, so removing such an
 * item leaves no entry in the instruction file.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;

import java.io.Writer;

public class BinaryFileDeletion extends FileDeletion {

    public BinaryFileDeletion(ManifestItem manifestItem, ReferenceUpdateRetrievalState retrievalState) {
        super(manifestItem, retrievalState);
    }

    @Override
    public void writeDeleteInstruction(Writer instructionFileStream) {

        // We're ignoring binary resources, so no op
    }
}

/*
 * Writes one "delete" instruction for a manifest item whose file lives in the launch widget
 * location, resolving that location from the item's full manifest file name each time it is
 * called.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class LaunchWidgetFileDeletion extends FileDeletion {
	public LaunchWidgetFileDeletion(ManifestItem item,
			ReferenceUpdateRetrievalState retrievalState) {
		super(item, retrievalState);
	}	
	
	private File getExistingFilePath() {
		return ResourceFileManager.getLaunchWidgetFilePath(getManifestItem().getFileName());
	}

	@Override
	public void writeDeleteInstruction(Writer output) throws IOException {
		output.write(createUnaryInstruction("delete", getExistingFilePath()));
	}
}

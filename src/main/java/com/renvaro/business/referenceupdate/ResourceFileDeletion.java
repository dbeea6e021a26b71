/*
 * Writes a delete instruction for the resource file named by a manifest item. It first checks that
 * the file's canonical path stays inside the resource directory, and throws IOException otherwise.
 * The text comes from FileDeletion's createUnaryInstruction with the name delete, which
 * Instruction.createInstruction turns into a DeleteInstruction.
 */
package com.renvaro.business.referenceupdate;

import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.utilities.ResourceFileManager;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class ResourceFileDeletion extends FileDeletion {
    public ResourceFileDeletion(ManifestItem item, ReferenceUpdateRetrievalState updateState) {
        super(item, updateState);
    }

    private File getExistingFilePath() {
        return ResourceFileManager.getResourceFilePath(getManifestItem().getFileName());
    }

    @Override
    public void writeDeleteInstruction(Writer writer) throws IOException {
        File existingFile = getExistingFilePath();
        // Canonical paths resolve .. segments and symbolic links. Adding a trailing separator
        // stops a sibling directory whose name merely begins with the resource directory's name
        // from passing the prefix test; for example, a manifest name of ../x canonicalises outside
        // and throws.
        String basePath = new File(ResourceFileManager.getResourceDirectory(), ".").getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

        if (!existingFile.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("File name is outside the resource directory: " + existingFile.getPath());
        }

        String deleteInstruction = createUnaryInstruction("delete", existingFile);

        writer.write(deleteInstruction);
    }
}

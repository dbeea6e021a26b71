package com.renvaro.services.referencedata;

import java.util.ArrayList;
import java.util.List;

/**
 * Manifest item for an archive.
 */
public class ArchiveManifestItem extends ManifestItem {
    private List<ManifestItem> children;

    /**
     * Initializes a new instance of an ArchiveManifestItem for the specified name.
     *
     * @param fileName The filename for archive item.
     */
    public ArchiveManifestItem(String fileName) {
        this.children = new ArrayList<ManifestItem>();
        setFileName(fileName);
    }

    /**
     * Initializes a new instance of the ArchiveManifestItem class for the specified name and children.
     *
     * @param fileName The filename for the archive item.
     * @param children The child items contained in the archive.
     */
    public ArchiveManifestItem(String fileName, List<ManifestItem> children) {
        // The given list is kept, not copied, so addChild also adds to the caller's list. It must
        // not be null.
        this.children = children;
        setFileName(fileName);
    }

    /**
     * Adds a new child to the archive.
     *
     * @param item The manifest item of the child.
     */
    public void addChild(ManifestItem item) {
        this.children.add(item);
    }

    /**
     * The child items contained in the archive.
     */
    public List<ManifestItem> getChildren() {
        return this.children;
    }

    /**
     * The size of the archive once unzipped.
     */
    @Override
    public int getFileSize() {
        // The reported file size is the sum of the children's transport sizes, not a size measured
        // on the archive itself.
        return this.getUnarchivedTransportSize();
    }

    /**
     * The type of file this manifest item represents.
     */
    @Override
    public FileType getFileType() {
        return FileType.Archive;
    }

    /**
     * The number of bytes that the files in the archive would consume once unzipped.
     */
    public int getUnarchivedTransportSize() {
        // An archive with no children sums to 0. For example, children with transport sizes 100
        // and 250 give 350.
        int unarchivedTransportSize = 0;

        for (ManifestItem child : this.children) {
            unarchivedTransportSize += child.getTransportSize();
        }

        return unarchivedTransportSize;
    }

    /**
     * The number of children in the archive.
     */
    public int size() {
        return this.children.size();
    }
}

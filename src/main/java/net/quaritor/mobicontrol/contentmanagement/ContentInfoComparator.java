/*
 * Provides four orderings of content items: by name with folders first, by modification date, by
 * source-file extension and by file size. Each ordering carries a numeric id that getID returns.
 * Name order compares case-insensitively and treats a null on either side as equal.
 */
package net.quaritor.mobicontrol.contentmanagement;

import java.util.Comparator;

public enum ContentInfoComparator implements Comparator<ContentInfoItem> {

    SORT_BY_NAME(0) {
        @Override
        public int compare(ContentInfoItem contentInfoItem1, ContentInfoItem contentInfoItem2) {
            int returnValue = 0;

            if (contentInfoItem1 != null && contentInfoItem2 != null) {

                // Items of the same kind compare by lower-cased friendly name; a folder sorts
                // before a file, so folder "zeta" comes before file "alpha".
                final boolean bothAreFoldersAlphabet = contentInfoItem2.isFolder() && contentInfoItem1.isFolder();
                final boolean bothAreFilesAlphabet = !contentInfoItem2.isFolder() && !contentInfoItem1.isFolder();
                if (bothAreFilesAlphabet || bothAreFoldersAlphabet) {
                    returnValue = contentInfoItem1.getFriendlyName().toLowerCase().compareTo(contentInfoItem2.getFriendlyName().toLowerCase());
                } else if (contentInfoItem1.isFolder()) {
                    returnValue = -1;
                } else {
                    returnValue = 1;
                }
            }

            return returnValue;
        }
    },

    SORT_BY_DATE(1) {
        @Override
        public int compare(ContentInfoItem file1, ContentInfoItem file2) {
            // Compares with < and == rather than by subtraction, so large long values can't
            // overflow an int result; older dates sort first.
            return (file1.getFileModDate() < file2.getFileModDate()) ? -1 : ((file1.getFileModDate() == file2.getFileModDate()) ? 0 : 1);
        }
    },

    SORT_BY_TYPE(2) {
        @Override
        public int compare(ContentInfoItem file1, ContentInfoItem file2) {
            // Both extensions are lower-cased, so "PDF" and "pdf" tie.
            return FileIconType.getExtension(file1.getSourceFile()).toLowerCase().compareTo(FileIconType.getExtension(file2.getSourceFile()).toLowerCase());
        }
    },

    SORT_BY_SIZE(3) {
        @Override
        public int compare(ContentInfoItem file1, ContentInfoItem file2) {
            return (file1.getFileSize() < file2.getFileSize()) ? -1 : ((file1.getFileSize() == file2.getFileSize()) ? 0 : 1);
        }
    };


    /**
     * Ids run from 0 to 3 in declaration order.
     */
    private int id;

    ContentInfoComparator(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }
}

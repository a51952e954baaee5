// Stand-in for the Sendbird v3 chat SDK (com.sendbird.android): what a file message send carries.
package com.sendbird.android;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileMessageParams extends MessageParams {
    File file;
    String fileName;
    String mimeType;
    Integer fileSize;
    List<FileMessage.ThumbnailSize> thumbnailSizes;

    public FileMessageParams() {}

    public FileMessageParams setFile(File file) {
        this.file = file;
        return this;
    }

    public FileMessageParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public FileMessageParams setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public FileMessageParams setFileSize(int fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public FileMessageParams setThumbnailSizes(List<FileMessage.ThumbnailSize> thumbnailSizes) {
        this.thumbnailSizes = thumbnailSizes == null ? null : new ArrayList<>(thumbnailSizes);
        return this;
    }
}

/*
 * Node of a folder tree that holds a path plus the file and subfolder entries added to it. Callers
 * build the tree through the two add overloads. toString summarises one level, and
 * deleteFilesInFolder walks the whole tree, removing from disk every listed file that passes the
 * filter.
 */
package net.quaritor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.FileInfo;

public class FolderInfo {

	private final String folderName;
	private final List<FileInfo> files = new ArrayList<FileInfo>();
	private final List<FolderInfo> folders = new ArrayList<FolderInfo>();

	public FolderInfo(String strFolderName) {
		folderName = strFolderName;
	}

	public String getFolderName() {
		// Returns only the last path segment, while getFullFolderName returns the path as given.
		return new File(folderName).getName();
	}

	public String getFullFolderName() {
		return folderName;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("FolderInfo:" + getFolderName());
		if (!folders.isEmpty()) {
			buffer.append(", folders:");
			for (FolderInfo info : folders) {
				// Child folders are printed by their full path, not by getFolderName.
				buffer.append(info.folderName).append(',');
			}
		}
		if (!files.isEmpty()) {
			buffer.append(", files:");
			for (FileInfo fileInfo : files) {
				buffer.append(fileInfo.getFileName());
				buffer.append(',');
			}
		}
		return buffer.toString();
	}

	public void add(FolderInfo info) {
		folders.add(info);
	}

	public void add(FileInfo info) {
		files.add(info);
	}

	/**
	 * Returns the live list, so a caller's changes alter this node.
	 */
	public List<FileInfo> getFiles() {
		return files;
	}

	public List<FolderInfo> getFolders() {
		return folders;
	}

	public void clear() {
		files.clear();
		folders.clear();
	}

	public int getEntryCount() {
		return files.size() + folders.size();
	}

	public void deleteFilesInFolder(String fileNamefilter) {
		SotiFileSystem.FilenameFilterImpl filter = new SotiFileSystem.FilenameFilterImpl(fileNamefilter);
		List<FileInfo> fileList = getFiles();
		// The filter string is read as a path, and its parent is passed as the folder for every
		// file at every depth of the recursion.
		File folder = new File(fileNamefilter).getParentFile();
		for (FileInfo fileInfo : fileList) {
			if (filter.accept(folder, fileInfo.getFileNameAndPath())) {
				File fileToDelete = new File(fileInfo.getFileNameAndPath());
				// The delete result is ignored, and deleted files stay in the files list.
				fileToDelete.delete();
			}
		}

		for (FolderInfo folderInfo : folders) {
			// Subfolders get the same filter string, depth first.
			folderInfo.deleteFilesInFolder(fileNamefilter);
		}
	}
}

/*
 * Models one local file or folder for browsing and backup selection. The constructor fills path,
 * name, size, time, type, icon and id from a java.io.File, and callers then change selection,
 * upload and display state through setters. The type code in fileType drives isFile, isFolder,
 * isFolderLink and isEnableUpload, and picks the icon at construction. FileComparator turns an
 * integer sort key into one of four Comparator instances. Each of them puts folders ahead of plain
 * files and orders entries of the same kind by name or by modification time.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import com.chinamobile.mcloud.sdk.backup.R;
import com.huawei.mcs.api.patch.util.PatchIdUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class FileModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Values for fileType and fileFilterType. The constructor only ever sets the first two;
	 * TYPE_DIR_LINK arrives only through setFileType.
	 */
	public final static int TYPE_FILE = 0;
	public final static int TYPE_DIRECTORY = 1;
	public final static int TYPE_DIR_LINK = 2;

	/**
	 * Values for checkStatus. isChecked treats only STATE_SELECT (1) as checked.
	 */
	public final static int STATE_UNSELECT = 0;
	public final static int STATE_SELECT = 1;
	public final static int STATE_UPLOAD = 4;
	public final static int STATE_UPLOADING = 5;
	private String id;
	private String path;
	private String fileName;
	private long lastModifyTime;
	private long fileSize;

	private int fileType; // 0:文件 1：文件夹 2:外链
	private int fileFilterType;

	private int iconResID;
	private boolean isUpload;
	private int depthLevel;
	private int checkStatus = 0; // 是否是选中状态
	private int checkFileType = 0;
	private int selectedIdx;
	private boolean isAllowCellular = false;
	private int smallIconResID;
	private long largeSize;

	private String headerName;

	public String parentPath;
	public File parentFile;

	/**
	 * A null file returns at once and leaves every field at its default. fileType is then 0, so
	 * the model reports isFile true with a null path, name and id.
	 */
	public FileModel(File file) {
		if (null == file) {
			return;
		}
		this.path = file.getAbsolutePath();
		this.fileSize = file.length();
		this.fileName = file.getName();
		// fileType and fileFilterType start equal, but their setters change them independently.
		this.fileType = file.isDirectory() ? TYPE_DIRECTORY : TYPE_FILE;
		this.fileFilterType = file.isDirectory() ? TYPE_DIRECTORY : TYPE_FILE;
		// isFile reads fileType, so this line must stay after the assignment above. Files get
		// icon_un_type_96 and folders get type_file_icon.
		this.iconResID = isFile() ? R.mipmap.icon_un_type_96 : R.mipmap.type_file_icon;
		// The id is computed from the absolute path assigned above. A later setPath does not
		// update it; only setId does.
		this.id = PatchIdUtils.computeId(this.path);
		this.lastModifyTime = file.lastModified();
		this.parentPath = file.getParentFile().getAbsolutePath();
		this.parentFile = file.getParentFile();
	}

	public int getCheckFileType() {
		return checkFileType;
	}

	public int getCheckStatus() {
		return checkStatus;
	}

	public int getDepthLevel() {
		return depthLevel;
	}

	public int getFileFilterType() {
		return fileFilterType;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getFileType() {
		return fileType;
	}

	public String getHeaderName() {
		return headerName;
	}

	public int getIconResID() {
		return iconResID;
	}

	public String getId() {
		return id;
	}

	public long getLargeSize() {
		return largeSize;
	}

	public long getLastModifyTime() {
		return lastModifyTime;
	}

	public String getPath() {
		return path;
	}

	public int getSelectedIdx() {
		return selectedIdx;
	}

	public int getSmallIconResID() {
		return smallIconResID;
	}

	public boolean isAllowCellular() {
		return isAllowCellular;
	}

	/**
	 * Compares against the value of STATE_SELECT (1). Any other status, including STATE_UPLOAD
	 * (4), counts as unchecked.
	 */
	public boolean isChecked() {
		return 1 == checkStatus;
	}

	/**
	 * Uses the same test as isFile, so folders and folder links return false.
	 */
	public boolean isEnableUpload() {
		return this.fileType == TYPE_FILE;
	}

	public boolean isFile() {
		return this.fileType == TYPE_FILE;
	}

	public boolean isFolder() {
		return TYPE_DIRECTORY == this.fileType;
	}

	public boolean isFolderLink() {
		return TYPE_DIR_LINK == this.fileType;
	}

	public boolean isUpload() {
		return this.isUpload;
	}

	public void setAllowCellular(boolean isAllowCellular) {
		this.isAllowCellular = isAllowCellular;
	}

	public void setCheckFileType(int checkFileType) {
		this.checkFileType = checkFileType;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}

	public void setDepthLevel(int depthLevel) {
		this.depthLevel = depthLevel;
	}

	public void setFileFilterType(int fileFilterType) {
		this.fileFilterType = fileFilterType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public void setIconResID(int iconResID) {
		this.iconResID = iconResID;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLargeSize(long largeSize) {
		this.largeSize = largeSize;
	}

	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSelectedIdx(int selectedIdx) {
		this.selectedIdx = selectedIdx;
	}

	public void setSmallIconResID(int smallIconResID) {
		this.smallIconResID = smallIconResID;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	/**
	 * Holds a Comparator that is chosen once in the constructor. A list can be sorted with, for
	 * example, Collections.sort(list, new FileComparator(2).getComparator()).
	 */
	public static class FileComparator {
		private Comparator<FileModel> comparator;

		/**
		 * Any key other than 2, 0, 10 or 12 leaves comparator null, and getComparator then returns
		 * null.
		 */
		public FileComparator(int sortKey) {
			// 2: by name ascending, 0: by time ascending, 10: by time descending, 12: by name descending
			if (2 == sortKey) {
				// Two entries of the same kind are ordered by name, ignoring case. Names equal when
				// case is ignored are ordered case-sensitively; identical names return 0.
				this.comparator = new Comparator<FileModel>() {
					private static final int sortValue1 = 1;
					private static final int sortValue2 = -1;

					@Override
					public int compare(FileModel object1, FileModel object2) {
						// The default of -1 covers a mixed pair where object1 is not a plain file,
						// so folders sort before files.
						int sortValue = sortValue2;
						
						if (object1.isFolder() && object2.isFolder()) {
							sortValue = sortValue1;
							// Example: "apple" vs "Banana" gives a negative order, so -1 and
							// "apple" comes first. "File" vs "file" tie when case is ignored and
							// fall through to compareTo, where 'F' (70) < 'f' (102) puts "File"
							// first.
							int nameOrder = object1.getFileName().compareToIgnoreCase(object2.getFileName());
							if (nameOrder == 0) {
								nameOrder = object1.getFileName().compareTo(object2.getFileName());
							}
							if (nameOrder < 0) {
								sortValue = sortValue2;
							} else if (nameOrder == 0) {
								sortValue = 0;
							}
							
						} else if (object1.isFile() && object2.isFile()) {
							sortValue = sortValue1;
							int nameOrder = object1.getFileName().compareToIgnoreCase(object2.getFileName());
							if (nameOrder == 0) {
								nameOrder = object1.getFileName().compareTo(object2.getFileName());
							}
							if (nameOrder < 0) {
								sortValue = sortValue2;
							} else if (nameOrder == 0) {
								sortValue = 0;
							}
						} else if (object1.isFile()) {
							// A file compared with a non-file returns 1, which places files after
							// folders.
							sortValue = sortValue1;
						}
						return sortValue;
					}
				};
			} else if (0 == sortKey) {
				// Sorts ascending by modification time within each kind; equal times are broken by
				// case-insensitive name.
				this.comparator = new Comparator<FileModel>() {
					private static final int sortValue1 = 1;
					private static final int sortValue2 = -1;

					@Override
					public int compare(FileModel object1, FileModel object2) {
						int sortValue = sortValue2;

						if (object1.isFolder() && object2.isFolder()) {
							sortValue = sortValue1;
							// Example: times 100 and 200 give -1, so the older entry comes first.
							// Equal times with names "a" and "b" also give -1, while equal times
							// with a name that is not smaller give 1.
							if (object1.getLastModifyTime() < object2.getLastModifyTime()) {
								sortValue = sortValue2;
							} else if (object1.getLastModifyTime() == object2.getLastModifyTime()
									&& object1.getFileName().compareToIgnoreCase(object2.getFileName()) < 0) {
								sortValue = sortValue2;
							}

						} else if (object1.isFile() && object2.isFile()) {
							sortValue = sortValue1;
							if (object1.getLastModifyTime() < object2.getLastModifyTime()) {
								sortValue = sortValue2;
							} else if (object1.getLastModifyTime() == object2.getLastModifyTime()
									&& object1.getFileName().compareToIgnoreCase(object2.getFileName()) < 0) {
								sortValue = sortValue2;
							}
						} else if (object1.isFile()) {
							sortValue = sortValue1;
						}
						return sortValue;
					}
				};
			} else if (10 == sortKey) {
				// Sorts descending by time. sortValue1 and sortValue2 are swapped here, so the
				// default of -1 moves object1 forward.
				this.comparator = new Comparator<FileModel>() {
					private static final int sortValue1 = -1;
					private static final int sortValue2 = 1;

					@Override
					public int compare(FileModel object1, FileModel object2) {
						int sortValue = sortValue1;

						if (object1.isFolder() && object2.isFolder()) {
							sortValue = sortValue1;
							// Example: times 100 and 200 give 1, which puts the newer entry (200)
							// first. Equal times give 1 when object1's name is at or after
							// object2's, so tied entries list their names in ascending order.
							if (object1.getLastModifyTime() < object2.getLastModifyTime()) {
								sortValue = sortValue2;
							} else if (object1.getLastModifyTime() == object2.getLastModifyTime()
									&& object1.getFileName().compareToIgnoreCase(object2.getFileName()) >= 0) {
								sortValue = sortValue2;
							}

						} else if (object1.isFile() && object2.isFile()) {
							sortValue = sortValue1;
							if (object1.getLastModifyTime() < object2.getLastModifyTime()) {
								sortValue = sortValue2;
							} else if (object1.getLastModifyTime() == object2.getLastModifyTime()
									&& object1.getFileName().compareToIgnoreCase(object2.getFileName()) >= 0) {
								sortValue = sortValue2;
							}
						} else if (object1.isFile()) {
							// Even with the swapped constants this gives 1, so files stay after
							// folders.
							sortValue = sortValue2;
						}
						return sortValue;
					}
				};
			} else if (12 == sortKey) {
				// Sorts descending by name, ignoring case, with folders first. There is no
				// case-sensitive tie-break here.
				this.comparator = new Comparator<FileModel>() {
					private static final int sortValue1 = -1;
					private static final int sortValue2 = 1;

					@Override
					public int compare(FileModel object1, FileModel object2) {
						int sortValue = sortValue1;
						if (object1.isFolder() && object2.isFolder()) {
							sortValue = sortValue1;
							// Example: "apple" vs "banana" gives a negative order, so this returns
							// 1 and "banana" sorts first.
							if (object1.getFileName().compareToIgnoreCase(object2.getFileName()) < 0) {
								sortValue = sortValue2;
							}
						} else if (object1.isFile() && object2.isFile()) {
							sortValue = sortValue1;
							if (object1.getFileName().compareToIgnoreCase(object2.getFileName()) < 0) {
								sortValue = sortValue2;
							}
						} else if (object1.isFile()) {
							sortValue = sortValue2;
						}
						return sortValue;
					}
				};
			}

		}

		public Comparator<FileModel> getComparator() {
			return comparator;
		}

	}
}

/*
 * Describes one cached scanned file: its folder, MIME type, original name and numbered fragment
 * files. Fragments are kept sorted by fragment number, and no two fragments may share a number.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Comparator;
import java.util.SortedSet;

public class ScannedFileCacheItem {

    private final File mDirectory;
    private final SortedSet mFragmentFiles;
    private final String mMimeType;
    private final String mOriginalFileName;

    public ScannedFileCacheItem(File directory, String mimeType, String originalFileName) {
        mDirectory = directory;
        mMimeType = mimeType;
        mOriginalFileName = originalFileName;
        // The comparator sorts fragments in ascending order of number.
        mFragmentFiles = Sets.newTreeSet(new Comparator<FragmentFile>() {
                @Override
                public int compare(FragmentFile o1, FragmentFile o2) {
                    // Comparing an element with itself must pass, as TreeSet does when inserting
                    // into an empty set. Two different fragments with the same number make add
                    // throw IllegalArgumentException.
                    Preconditions.checkArgument(
                            o1 == o2 || o1.getFragmentNumber() != o2.getFragmentNumber(),
                            "Found two fragments with the same number: " + o1.getFragmentNumber());
                    return o1.getFragmentNumber() - o2.getFragmentNumber();
                }
            });
    }

    public void addFragment(int fragmentNumber, File file) {
        // Fragments may be added in any order; adding 3, 1 and then 2 yields the order 1, 2, 3.
        mFragmentFiles.add(new FragmentFile(fragmentNumber, file));
    }

    public String getMimeType() {
        return mMimeType;
    }

    public File getDirectory() {
        return mDirectory;
    }

    public ImmutableList getFragmentFiles() {
        // Returns a snapshot in ascending fragment order; later additions do not change a list
        // already returned.
        return ImmutableList.copyOf(mFragmentFiles);
    }

    public String getOriginalFileName() {
        return mOriginalFileName;
    }

    /**
     * Pairs a fragment's number with the file that holds it.
     */
    public static class FragmentFile {

        private final int mFragmentNumber;
        private final File mFragmentFile;

        FragmentFile(int fragmentNumber, File file) {
            mFragmentNumber = fragmentNumber;
            mFragmentFile = file;
        }

        public int getFragmentNumber() {
            return mFragmentNumber;
        }

        public File getFragmentFile() {
            return mFragmentFile;
        }

    }

}

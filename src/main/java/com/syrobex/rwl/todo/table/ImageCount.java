package com.syrobex.rwl.todo.table;

/**
 * Local and remote image counts for one order; the local count may be IMAGE_COUNT_UNAVAILABLE
 * (-99) or -1, which is shown as ERROR_IMAGE_STRING.
 */
public class ImageCount implements Comparable {

	public static final int IMAGE_COUNT_UNAVAILABLE = -99;
	public static final String ERROR_IMAGE_STRING = "?";

    private int mLocalImageCount;
	private int mRemoteImageCount;
	
	public ImageCount(int localImageCount, int remoteImageCount) {
		this.mLocalImageCount = localImageCount;
		this.mRemoteImageCount = remoteImageCount;
	}
	
	public ImageCount(int remoteImageCount) {
		// Without a local count the value prints as just the remote count, e.g. "12", instead of
		// "3 / 12".
		this(IMAGE_COUNT_UNAVAILABLE, remoteImageCount);
	}
	
	public int getLocalImageCount() {
		return mLocalImageCount;
	}
	
	public int getRemoteImageCount() {
		return mRemoteImageCount;
	}
	
	/**
	 * Evaluates another object sequentially by its data members in the ascending order of local and remote image counts
	 * @param obj: another ImageCount object against which the current object is being compared
	 * @return positive integer, if local counts are different and the current object has greater local count;
	 * 			positive integer, if local counts are equal but the current object has greater remote count;
	 * 			zero, if both objects have same local and remote count;
	 * 			negative integer, if local counts are different and the current object has smaller local count;
	 * 			negative integer, if local counts are equal but the current object has smaller remote count;
	 */
	public int compareTo(ImageCount obj) {
        // Subtraction is safe from overflow only while counts stay far from the int limits.
        // Unavailable (-99) sorts before every real or error count.
        if(mLocalImageCount == obj.mLocalImageCount){
            return mRemoteImageCount - obj.mRemoteImageCount;
        }
        
        return mLocalImageCount - obj.mLocalImageCount;
	}
	
    @Override
    public String toString(){
        String countString = "";
        if(mLocalImageCount != IMAGE_COUNT_UNAVAILABLE){
            // -1 is printed as "?", e.g. "? / 12"; other values, including 0, print as numbers.
            String local = (mLocalImageCount == -1 ? ERROR_IMAGE_STRING : mLocalImageCount+"");

            countString = local+" / ";
        }
        countString += mRemoteImageCount+"";
        return countString;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mLocalImageCount;
        result = prime * result + mRemoteImageCount;
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ImageCount other = (ImageCount) obj;
        if (mLocalImageCount != other.mLocalImageCount)
            return false;
        if (mRemoteImageCount != other.mRemoteImageCount)
            return false;
        return true;
    }
    @Override
    public int compareTo(Object obj) {
        // Raw Comparable bridge; a non-ImageCount argument throws ClassCastException.
        return compareTo((ImageCount) obj);
    }
}

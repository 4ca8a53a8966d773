/*
 * Holds one video folder entry: its id, its display name and the path used as its thumbnail.
 * Equality and hash both depend on bucketId alone, so entries with the same id count as duplicates
 * whatever their names. The object-wrapping constructor leaves bucketId at 0 and bucketName null.
 */
package com.cylevio.SlowmotionVideoEditor.FastSlowmotionVideo.videogallery;

public class CustomList_Bucket {

    public int bucketId = 0;
    public String bucketName;
    public String bucketUrl = null;
    Object obj;
    boolean flag;


    public CustomList_Bucket(int mbucketId, String bucketName, String bucketUrl, boolean flag) {/* Contructor */
        this.bucketId = mbucketId;
        // The name is normalised so the grid never receives null text; bucketUrl is stored as
        // given and may be null.
        this.bucketName = CustomList_Bucket.ensureNotNull(bucketName);
        this.bucketUrl = bucketUrl;
        this.flag = flag;
    }

    public CustomList_Bucket(Object obj, boolean flag) {
        this.obj = obj;
        this.flag = flag;
    }

    public Object getObj()
    {
        return obj;
    }

    public boolean getFlag()
    {
        return flag;
    }

    @Override
    public int hashCode() {// Buckets are identified by their id
        return bucketId;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof CustomList_Bucket) {
            CustomList_Bucket entry = (CustomList_Bucket) object;
            // Comparing only ids keeps equals consistent with hashCode, which returns the id
            // itself.
            return bucketId == entry.bucketId;
        }
            return false;
    }

    // Make sure String is not Null
    public static String ensureNotNull(String original) {
         return original == null ? "" : original;
    }


}

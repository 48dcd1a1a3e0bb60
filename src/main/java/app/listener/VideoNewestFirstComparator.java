/*
 * Orders File objects by last-modified time, newest first.
 */
package app.listener;

import java.io.File;
import java.util.Comparator;

import vn.caltanex.screenrecorder.activities.VideoGalleryActivity;

public class VideoNewestFirstComparator implements Comparator<Object> {

    public VideoNewestFirstComparator(VideoGalleryActivity.VideoGalleryUpdater videoGalleryUpdater) {
    }

    @Override
    public int compare(Object obj, Object obj1) {
        File file = (File) obj;
        File file1 = (File) obj1;
        // A null on either side compares as equal. Otherwise, times of 5000 and 3000 give -1, so
        // the 5000 file sorts first, and equal times give 0.
        int result = 0;
        if (file != null && file1 != null) {
            long lastModified1 = file.lastModified();
            long lastModified2 = file1.lastModified();
            if (lastModified1 > lastModified2) {
                result = -1;
            } else if (lastModified1 != lastModified2) {
                result = 1;
            }
        }
        return result;
    }
}
